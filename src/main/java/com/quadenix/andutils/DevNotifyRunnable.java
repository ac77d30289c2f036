/*
 * Reads a title and subtitle from the default shared preferences and posts a status-bar
 * notification that, when tapped, reopens the Unity activity that is currently running.
 * QuadenixDevice.setTest2 writes those two preferences and then hands this runnable to
 * runOnUiThread, so the values are already saved when run reads them.
 */
package com.quadenix.andutils;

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
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class DevNotifyRunnable implements Runnable  {

	/**
	 * Used for preferences, resources, the notification service and the error Toast.
	 */
	private Context _context;
	
	public DevNotifyRunnable(Context a_context) {
        this._context = a_context;       
    }
	
	@Override
	public void run() {
		try {
			SharedPreferences _sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(_context);
			// Missing keys give empty strings, so a notification is still posted, just with blank
			// text.
			String title = _sharedPreferences.getString("title", "");
			String subtitle = _sharedPreferences.getString("subtitle", "");
			
			Resources res = _context.getResources();
			// The icon is looked up by name at run time, and getIdentifier returns 0 when the
			// package has no drawable called app_icon.
			int icon =
			res.getIdentifier("app_icon",
			"drawable", _context.getPackageName());

			long when = System.currentTimeMillis();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				Notification notification = new Notification(icon, title, when);
			} else {
				Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(
							_context, RingtoneManager.TYPE_NOTIFICATION);
				Intent newIntent = null;
				// Using the class of UnityPlayer.currentActivity makes a tap bring back whichever
				// Unity activity class is running.
				try {
					// 현재 유니티 액티비티. 	
					Class<?> unityActivityClass = UnityPlayer.currentActivity.getClass();	
					// 현제 유니티실행되고 있는 액티비티를 실행하도록 설정
					newIntent = new Intent(_context, unityActivityClass ); 
				} catch (Exception ex) {
					ex.printStackTrace();
				}	

				// With request code 0 and FLAG_UPDATE_CURRENT, a later call reuses the same
				// PendingIntent and only refreshes its extras.
				PendingIntent contentIntent = PendingIntent.getActivity(
							_context, 0, newIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				
				// The vibrate pattern is a 0 ms wait and then 3000 ms of vibration.
				Notification notification = new Notification.Builder(_context)
						.setContentTitle(title).setContentText(subtitle)
						.setSmallIcon(icon).setSound(soundUri)
						.setVibrate(new long[] { 0, 3000 })
						.setContentIntent(contentIntent)
						.build();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) _context
							.getSystemService(Context.NOTIFICATION_SERVICE);
				// WWWService.runNotify also posts with id 0, so each post replaces whichever of
				// the two notifications is showing.
				notificationManager.notify(0, notification);
			}
		} catch (Exception e) {
			// Any failure is shown to the user as the exception text in a long Toast.
			Toast.makeText(_context, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

}
