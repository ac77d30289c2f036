/*
 * Unity activity that creates each helper object lazily, once per activity instance, and passes
 * permission results back to Unity. Request codes 1000 and 1001 match those used by
 * QuadenixDevice. The static unityCs and unityWDCs hold the names of the Unity objects to message.
 */
package com.quadenix.andutils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class QuadenixUnityPlayerActivity extends UnityPlayerActivity {

    /**
     * Set by QuadenixDevice.getDevicePhoneNumber just before it requests READ_PHONE_STATE.
     */
    public static String unityCs = "";
    /**
     * Set by QuadenixDevice.apkInstall just before it requests WRITE_EXTERNAL_STORAGE.
     */
    public static String unityWDCs = "";
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    protected QuadenixDevice _quadenixDevice = null;
    protected QuadenixSms _quadenixSms = null;
    protected QuadenixContacts _devContact = null;
    protected QuadenixToast _devToast = null;
    protected QuadenixProgressDialog _devProgress = null;
    protected QuadenixIntentChooser _devChooser = null;

    /**
     * Creates the helper on the first call and returns the same instance after that. Each getter
     * below follows this pattern without any locking.
     */
    public QuadenixDevice getDevice() {
        if (null == _quadenixDevice)
            _quadenixDevice = new QuadenixDevice(this);
        return _quadenixDevice;
    }


    public QuadenixSms getSms() {
        if (null == _quadenixSms)
            _quadenixSms = new QuadenixSms(this);
        return _quadenixSms;
    }

    public QuadenixContacts getContacts() {
        if (null == _devContact)
            _devContact = new QuadenixContacts(this);
        return _devContact;
    }

    public QuadenixToast getToast() {
        if (null == _devToast)
            _devToast = new QuadenixToast(this);
        return _devToast;
    }

    public QuadenixProgressDialog getProgressDialog() {
        if (null == _devProgress)
            _devProgress = new QuadenixProgressDialog(this);
        return _devProgress;
    }

    public QuadenixIntentChooser getShareIntent() {
        if (null == _devChooser)
            _devChooser = new QuadenixIntentChooser(this);
        return _devChooser;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:

                // Only a grant sends a message. A denial, or an empty result array from a
                // cancelled request, sends nothing, so the Unity side gets no reply.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
                    UnityPlayer.UnitySendMessage(unityCs,"OnPermit","");
                break;
            case 1001:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)
                    UnityPlayer.UnitySendMessage(unityWDCs,"OnPermitWD","");
                break;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // For example, when no installed app handles the intent, the call returns normally and
            // the caller gets no sign of it.
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Failures to start the activity are ignored.
        }
    }
}
