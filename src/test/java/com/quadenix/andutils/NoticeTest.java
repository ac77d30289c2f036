package com.quadenix.andutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import servers.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private OutsideServers servers;
    private Application app;
    private QuadenixDevice device;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        servers = new OutsideServers();
        app = RuntimeEnvironment.getApplication();
        device = Robolectric.buildActivity(QuadenixUnityPlayerActivity.class).setup().get().getDevice();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void alarmKeepsItsSettingsAndRepeatsByGubun() {
        long now = System.currentTimeMillis();
        device.setAlarm(2, servers.url("/notice"), "user1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(2, prefs.getInt("gubun", 0));
        assertEquals(servers.url("/notice"), prefs.getString("url", ""));
        assertEquals("user1", prefs.getString("userid", ""));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 30_000) < 5_000);

        device.setAlarm(4, servers.url("/notice"), "user1");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.peekNextScheduledAlarm().getIntervalMs());
        device.setAlarmCancle();
        assertNull(alarms.peekNextScheduledAlarm());

        device.setAlarm(5, servers.url("/notice"), "user1");
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private Intent alarmFires() throws Exception {
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WWWService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void alarmPollsTheServerAndPostsTheNotice() throws Exception {
        servers.putNotice("user1", "Event|Double gold today|17");
        device.setAlarm(1, servers.url("/notice"), "user1");
        Intent started = alarmFires();
        Robolectric.buildService(WWWService.class).create().get().onHandleIntent(started);

        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double gold today", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(QuadenixUnityPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anEmptyReplyOrTitlePostsNothing() throws Exception {
        device.setAlarm(3, servers.url("/notice"), "user2");
        WWWService service = Robolectric.buildService(WWWService.class).create().get();
        service.onHandleIntent(alarmFires());
        servers.putNotice("user2", "|Double gold today|17");
        service.onHandleIntent(alarmFires());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void bootSetsTheStoredAlarmAgain() {
        device.setAlarm(3, servers.url("/notice"), "user1");
        device.setAlarmCancle();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
    }
}
