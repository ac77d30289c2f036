package com.quadenix.andutils;

import android.app.Activity;

public class QuadenixToast {

    private Activity _activity = null;

    public QuadenixToast(QuadenixUnityPlayerActivity activity) {
        this._activity = activity;
    }
}
