package com.quadenix.andutils;

import android.app.Activity;

public class QuadenixIntentChooser {

    private Activity _activity = null;

    public QuadenixIntentChooser(QuadenixUnityPlayerActivity activity) {
        this._activity = activity;
    }
}
