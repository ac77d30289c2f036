package com.quadenix.andutils;

import android.app.Activity;

public class QuadenixProgressDialog {

    private Activity _activity = null;

    public QuadenixProgressDialog(QuadenixUnityPlayerActivity activity) {
        this._activity = activity;
    }
}
