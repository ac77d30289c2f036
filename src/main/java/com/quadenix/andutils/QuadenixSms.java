package com.quadenix.andutils;

import android.app.Activity;

public class QuadenixSms {

    private Activity _activity = null;

    public QuadenixSms(QuadenixUnityPlayerActivity activity) {
        this._activity = activity;
    }
}
