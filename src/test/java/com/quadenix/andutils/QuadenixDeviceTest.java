package com.quadenix.andutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class QuadenixDeviceTest {

    private Application app;
    private QuadenixUnityPlayerActivity activity;
    private QuadenixDevice device;
    private ShadowTelephonyManager telephony;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(QuadenixUnityPlayerActivity.class).setup().get();
        device = activity.getDevice();
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void phoneNumberWithThePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony.setLine1Number("01012345678");
        assertTrue(device.isHavePhonePermission());
        assertEquals("01012345678", device.getDevicePhoneNumber("PhoneObj"));
    }

    @Test
    public void phoneNumberWithoutThePermissionAsksForIt() {
        QuadenixUnityPlayerActivity.unityCs = "";
        telephony.setLine1Number("01012345678");
        assertFalse(device.isHavePhonePermission());
        assertEquals("", device.getDevicePhoneNumber("PhoneObj"));
        assertEquals("PhoneObj", QuadenixUnityPlayerActivity.unityCs);
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deviceIdFallsBackToAndroidId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", device.getDeviceId());
        telephony.setDeviceId("356938035643809");
        assertEquals("356938035643809", device.getDeviceId());
        telephony.setReadPhoneStatePermission(false);
        assertEquals("a1b2c3", device.getDeviceId());
    }

    @Test
    public void countryCode() {
        telephony.setNetworkCountryIso("kr");
        assertEquals("kr", device.getCountryCode());
    }

    @Test
    public void connectionNeedsAnActiveConnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(device.hasConnection());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(device.hasConnection());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(device.hasConnection());
    }

    @Test
    public void versionFromTheManifest() {
        assertEquals("1.0", device.getVersionName());
        assertEquals(1, device.getVersionCode());
    }

    @Test
    public void vmHeapStats() throws Exception {
        JSONObject stats = new JSONObject(device.getVmHeapStats());
        assertEquals(Runtime.getRuntime().availableProcessors(), stats.getInt("processors"));
        assertEquals(Runtime.getRuntime().maxMemory(), stats.getLong("vmMax"));
        assertEquals(stats.getLong("vmHeap") - stats.getLong("vmFree"), stats.getLong("vmAllocated"));
        assertEquals(stats.getLong("nativeAllocated") + stats.getLong("vmAllocated"), stats.getLong("totalAllocated"));
        assertTrue(stats.has("nativeHeap"));
        assertFalse(stats.getBoolean("lowMemory"));
    }

    @Test
    public void testNotificationOpensTheUnityActivity() {
        device.setTest2();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("test", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("subtest", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
        assertEquals(QuadenixUnityPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
