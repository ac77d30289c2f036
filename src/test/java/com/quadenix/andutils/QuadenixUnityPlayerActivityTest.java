package com.quadenix.andutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuadenixUnityPlayerActivityTest {

    private QuadenixUnityPlayerActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(QuadenixUnityPlayerActivity.class).setup().get();
    }

    /** The messages that the game's scripts received through UnitySendMessage. */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void startMakesTheCurrentActivityAndEachHelperOnce() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity.getDevice());
        assertSame(activity.getDevice(), activity.getDevice());
        assertSame(activity.getSms(), activity.getSms());
        assertSame(activity.getContacts(), activity.getContacts());
        assertSame(activity.getToast(), activity.getToast());
        assertSame(activity.getProgressDialog(), activity.getProgressDialog());
        assertSame(activity.getShareIntent(), activity.getShareIntent());
    }

    @Test
    public void permissionAnswersReachTheGameOnlyWhenGranted() {
        QuadenixUnityPlayerActivity.unityCs = "PhoneObj";
        QuadenixUnityPlayerActivity.unityWDCs = "ApkObj";
        String[] phone = { Manifest.permission.READ_PHONE_STATE };
        String[] write = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        activity.onRequestPermissionsResult(1000, phone, new int[] { PackageManager.PERMISSION_DENIED });
        activity.onRequestPermissionsResult(1001, write, new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(unityMessages().isEmpty());

        activity.onRequestPermissionsResult(1000, phone, new int[] { PackageManager.PERMISSION_GRANTED });
        activity.onRequestPermissionsResult(1001, write, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(List.of("UnitySendMessage(PhoneObj, OnPermit, )", "UnitySendMessage(ApkObj, OnPermitWD, )"),
                unityMessages());
    }

    @Test
    public void aFailedStartIsSwallowed() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.startActivityForResult(new Intent("com.quadenix.andutils.NO_SUCH_ACTION"), 7);
    }
}
