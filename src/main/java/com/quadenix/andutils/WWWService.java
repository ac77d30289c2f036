/*
 * IntentService that service_restart starts when the polling alarm fires. On its worker thread it
 * reads the url and userid saved by QuadenixDevice.setAlarm and sends a GET request. If the first
 * pipe-separated field of the reply is not empty, it posts a notification using that field as the
 * title and the second field as the text. Failures are only logged under the Send_Service tag.
 */
package com.quadenix.andutils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WWWService extends IntentService {


    public WWWService() {
        // The name is used for the worker thread that runs onHandleIntent.
        super("WWWService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Send_Service","WWWService onStartCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences _sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        String userid = _sharedPreferences.getString("userid", "");
        // The query is added after a "?", so the stored url is expected to have no query of its
        // own.
        String upLoadServerUri = _sharedPreferences.getString("url", "")+"?admin=2323"+"&user_id="+userid;



        Log.d("Send_Service","WWWService onHandleIntent url = "+upLoadServerUri);

        try {
            String mData = "";
            URL mUrl = new URL(upLoadServerUri);
            HttpURLConnection mConnection = (HttpURLConnection) mUrl.openConnection();
            if (mConnection == null){
                return ;
            }
            mConnection.setConnectTimeout(5000);
            mConnection.setUseCaches(false);
            mConnection.setDoOutput(false);
            // A non-200 reply reads nothing and shows no notification.
            if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                BufferedReader mReader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                while(true)
                {
                    String line = mReader.readLine();
                    if (line == null)
                    {
                        // Lines are joined with no newline. For example, a reply of Sale|50% off|7
                        // gives the title "Sale" and the text "50% off", and the third field is
                        // ignored. A reply of |x gives an empty title and no notification.
                        if(!"".equals(mData))
                        {
                            // 응답 형식: 제목|내용|번호
                            String[] fields = mData.split("\\|");
                            String title = fields[0];
                            String memo = "";
                            if(fields.length > 1)
                                memo = fields[1];

                            if(!"".equals(title))
                            {
                                Log.d("Send_Service","WWWService onHandleIntent 3  ");
                                runNotify(title,memo);
                            }
                            else
                            {
                                Log.d("Send_Service","WWWService onHandleIntent not 3   data = "+mData);
                            }

                        }
                        else
                        {
                            Log.d("Send_Service","WWWService onHandleIntent not '' ");
                        }
                        break;
                    }   mData+=line;
                }   mReader.close();
            }   mConnection.disconnect();
        }
        catch (Exception ex) {
            Log.d("Send_Service","WWWService onHandleIntent exception  "+ex.toString());
        }
    }


    /**
     * Builds the same kind of notification as DevNotifyRunnable, with a 1000 ms vibration. A tap
     * runs the app's launch intent with CLEAR_TOP and SINGLE_TOP, so an existing activity instance
     * is reused.
     */
    public void runNotify(String title, String subtitle) {
        try {
            Context _context = getApplicationContext();
            Resources res = _context.getResources();
            int icon = res.getIdentifier("app_icon", "drawable", _context.getPackageName());
            long when = System.currentTimeMillis();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Notification notification = new Notification(icon, title, when);
            } else {
                Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(
                        _context, RingtoneManager.TYPE_NOTIFICATION);
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity. setFlags then throws, and the catch below logs it.
                Intent newIntent = _context.getPackageManager()
                        .getLaunchIntentForPackage(_context.getPackageName());
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent contentIntent = PendingIntent.getActivity(
                        _context, 0, newIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new Notification.Builder(_context)
                        .setContentTitle(title).setContentText(subtitle)
                        .setSmallIcon(icon).setSound(soundUri)
                        .setVibrate(new long[] { 0, 1000 })
                        .setContentIntent(contentIntent)
                        .build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                NotificationManager notificationManager = (NotificationManager) _context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 0 replaces any notification already shown by this method or
                // DevNotifyRunnable.
                notificationManager.notify(0, notification);
            }
        } catch (Exception e) {
            Log.d("Send_Service","WWWService runNotify exception  "+e.toString());
        }
    }
}
