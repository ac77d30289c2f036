package com.quadenix.andutils;

import android.app.Activity;

public class QuadenixContacts {

    private Activity _activity = null;

    public QuadenixContacts(QuadenixUnityPlayerActivity activity) {
        this._activity = activity;
    }
}
