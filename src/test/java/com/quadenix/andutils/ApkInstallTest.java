package com.quadenix.andutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import servers.OutsideServers;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallTest {

    private OutsideServers servers;
    private QuadenixUnityPlayerActivity activity;

    @Before
    public void start() throws Exception {
        servers = new OutsideServers();
        activity = Robolectric.buildActivity(QuadenixUnityPlayerActivity.class).setup().get();
        // The download task runs on the calling thread; its progress and result go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        servers.stop();
    }

    private void install(String url) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.getDevice().apkInstall(url, "ApkObj");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsReportsProgressAndOpensTheInstaller() throws Exception {
        byte[] apk = new byte[3000];
        for (int i = 0; i < apk.length; i++)
            apk[i] = (byte) i;
        servers.putFile("game.apk", apk);
        install(servers.url("/files/game.apk"));

        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getCacheDir(), "aaa.apk").toPath()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "aaa.apk").exists());
        List<String> messages = QuadenixUnityPlayerActivityTest.unityMessages();
        assertEquals("UnitySendMessage(ApkObj, ViewProgress, 0)", messages.get(0));
        assertEquals(List.of("UnitySendMessage(ApkObj, ViewProgress, 100)", "UnitySendMessage(ApkObj, ViewProgress, -1)"),
                messages.subList(messages.size() - 2, messages.size()));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
        assertEquals("content://com.quadenix.andutils.provider/cache/aaa.apk", installer.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags());
    }

    @Test
    public void aFailedDownloadShowsTheToast() {
        install(servers.url("/files/missing.apk"));
        assertEquals("설치에 실패하였습니다 " + servers.url("/files/missing.apk"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutThePermissionAsksForIt() {
        QuadenixUnityPlayerActivity.unityWDCs = "";
        activity.getDevice().apkInstall(servers.url("/files/game.apk"), "ApkObj");
        assertEquals("ApkObj", QuadenixUnityPlayerActivity.unityWDCs);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
