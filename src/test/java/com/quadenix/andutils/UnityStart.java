package com.quadenix.andutils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's part. It launches the plug-in's activity as the game does, then calls it
 * as a game script would. Run it with: mvn -q test -Dtest=UnityStart
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    @Test
    public void run() {
        QuadenixUnityPlayerActivity activity =
                Robolectric.buildActivity(QuadenixUnityPlayerActivity.class).setup().get();
        QuadenixDevice device = activity.getDevice();
        System.out.println("getVersionName(): " + device.getVersionName());
        System.out.println("getVmHeapStats(): " + device.getVmHeapStats());
        System.out.println("hasConnection(): " + device.hasConnection());

        device.setTest2();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        System.out.println("setTest2() posted: " + n.extras.getString(Notification.EXTRA_TITLE)
                + " / " + n.extras.getString(Notification.EXTRA_TEXT));
    }
}
