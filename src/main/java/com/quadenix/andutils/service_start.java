/*
 * Handles the boot-completed broadcast by reading a stored choice from the default shared
 * preferences and re-arming one repeating wake-up alarm for the pending intent built by
 * Util.pendingIntent. Any broadcast with another action is ignored.
 */
package com.quadenix.andutils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class service_start extends BroadcastReceiver {

    static final String ACTION = "android.intent.action.BOOT_COMPLETED";
    private SharedPreferences sp = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(ACTION)) {
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            // After boot, reschedule the repeating alarm with the interval stored under "gubun"
            int gubun = sp.getInt("gubun", 0);
            PendingIntent pendingServiceIntent = Util.pendingIntent(context);
            Calendar cal = Calendar.getInstance();
            // The first firing is thirty seconds from now, so a boot at 10:00:00 first triggers
            // near 10:00:30; inexact repeats may be shifted by the system.
            cal.add(Calendar.SECOND, 30);
            // Any alarm matching this pending intent is dropped first, so a stored 0 or any value
            // outside 1 to 4 leaves no alarm.
            alarm.cancel(pendingServiceIntent);
            // Values map to intervals as 1 hourly, 2 half-day, 3 daily and 4 fifteen minutes.
            if (gubun == 1) {
                alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingServiceIntent);
            } else if (gubun == 2) {
                alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, pendingServiceIntent);
            } else if (gubun == 3) {
                alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingServiceIntent);
            } else if (gubun == 4) {
                alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingServiceIntent);
            }
        }
    }

}
