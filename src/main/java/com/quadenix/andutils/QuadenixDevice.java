/*
 * Gives Unity scripts one object, bound to the QuadenixUnityPlayerActivity, for reading device and
 * app data, scheduling a repeating server poll and downloading and opening an APK. On API 23 and
 * up, the calls that need a permission either act at once or request the permission. Before
 * requesting, they store the cs name in a static field of the activity, and the activity's
 * onRequestPermissionsResult messages that Unity object so the script can call again. setAlarm
 * saves url, userid and gubun in the default shared preferences, and WWWService reads them when
 * the alarm fires through service_restart. The download runs in an AsyncTask that reports progress
 * to Unity through UnitySendMessage.
 */
package com.quadenix.andutils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.json.JSONObject;

public class QuadenixDevice {

    /**
     * The same activity is kept twice: as a Context for system services and preferences, and as an
     * Activity for permission requests and starting the installer.
     */
    private Context _context = null;
    private Activity _activity = null;

    private static final int ONE_MINUTE = 1 * 60 * 1000;
    private static final int FIVE_SECOND = 5 * 1000;
    public QuadenixDevice(QuadenixUnityPlayerActivity activity) {
        this._context = activity;
        this._activity = activity;
    }

    /**
     * A runtime grant is checked only when both the device and the app's targetSdkVersion are at M
     * or higher; otherwise the install-time permission is taken as given. If the package lookup
     * fails, targetSdkVersion stays 0, which counts as below M and gives true. For example, a
     * device on API 30 running an app that targets 28 returns true without any check.
     */
    public boolean isHavePhonePermission() {
        boolean isPermit = false;

        int targetSdkVersion = 0;

        try {
            final PackageInfo info = _context.getPackageManager().getPackageInfo(
                    _context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(targetSdkVersion < Build.VERSION_CODES.M)
            {
                isPermit = true;
            }
            else
            {
                int result = _context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                if (result == PackageManager.PERMISSION_GRANTED ) {
                    isPermit = true;
                } else {
                    isPermit = false;
                }
            }
        }
        else
        {
            isPermit = true;
        }

        return isPermit;
    }

    /**
     * Returns an empty string when the permission is missing and starts request 1000 instead. The
     * answer arrives later in QuadenixUnityPlayerActivity.onRequestPermissionsResult, which sends
     * OnPermit to the object named by cs, so the script must call this method again after that.
     */
    public String getDevicePhoneNumber(String cs) {
        String phoneNum = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(isHavePhonePermission() == true)
            {
                phoneNum = getPhoneNum();
            }
            else
            {
                // The name is stored before the request because the permission callback has no
                // other way to know which Unity object to message. A second request made before
                // the first is answered overwrites it.
                QuadenixUnityPlayerActivity.unityCs = cs;
                _activity.requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 1000);
            }
        }
        else
        {
            phoneNum = getPhoneNum();
        }
        return phoneNum;
    }

    private String getPhoneNum()
    {
        TelephonyManager telephony = (TelephonyManager)_context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The platform can return null or an empty string here when the SIM does not hold the line
        // number.
        return telephony.getLine1Number();
    }

    /**
     * Falls back to Settings.Secure.ANDROID_ID when the telephony id is null or the call throws,
     * for example for lack of permission. That exception is swallowed.
     */
    public String getDeviceId() {
        String uid = null;
        try {
            TelephonyManager tm = (TelephonyManager) _context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
                uid = tm.getDeviceId();
        } catch (Exception e) {
        }
        if (uid == null) {
            uid = Settings.Secure.getString(
                    _context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return uid;
    }

    public String getCountryCode() {
        TelephonyManager telephony = (TelephonyManager)_context
                .getSystemService(Context.TELEPHONY_SERVICE);

        return telephony.getNetworkCountryIso();
    }

    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns false when there is no active network, or when that network is not available or
        // not connected. getActiveNetworkInfo is queried up to three times.
        if (cm.getActiveNetworkInfo() == null
                || cm.getActiveNetworkInfo().isAvailable() == false
                || cm.getActiveNetworkInfo().isConnected() == false)
            return false;
        return true;
    }

    public String getVersionName() {
        // On failure the result is the four-letter text "null", not a Java null, so Unity always
        // receives a string.
        String app_ver = "null";
        try {
            app_ver = _context.getPackageManager().getPackageInfo(
                    _context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        return app_ver;
    }


    public int getVersionCode() {
        // Stays -1 when the package lookup fails.
        int app_ver = -1;
        try {
            app_ver = _context.getPackageManager().getPackageInfo(
                    _context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }

        return app_ver;
    }

    public String getVmHeapStats() {

        // gather some memory data
        Runtime r = Runtime.getRuntime();
        int processors = r.availableProcessors();
        long maxMem = r.maxMemory();
        long heap = r.totalMemory();
        long freeMem = r.freeMemory();
        long nAllocated = Debug.getNativeHeapAllocatedSize();
        long nHeap = Debug.getNativeHeapSize();
        // All values are in bytes. Java heap in use is the total heap minus its free part. For
        // example, a 64 MB heap with 24 MB free gives 40 MB, and adding 10 MB of native allocation
        // makes totalAllocated 50 MB.
        long vmAlloc = (heap - freeMem);
        long totalAllocated = (nAllocated + vmAlloc);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(mi);
        boolean lowMem = mi.lowMemory;

        JSONObject j = new JSONObject();
        try {
            j.put("vmFree",freeMem);
            j.put("vmMax",maxMem);
            j.put("vmHeap",heap);
            j.put("vmAllocated",vmAlloc);
            j.put("nativeAllocated",nAllocated);
            j.put("totalAllocated",totalAllocated);
            j.put("nativeHeap",nHeap);
            j.put("processors",processors);
            j.put("lowMemory",lowMem);
        }catch(Exception e) {
            // On a JSON error the caller gets text starting with "Error: " instead of a JSON
            // object, so it must check before parsing.
            return "Error: "+e.toString();
        }
        return j.toString();
    }


    /**
     * Settings are saved with commit, which writes before returning, so WWWService can read them
     * when the alarm fires. Any earlier alarm is cancelled, and the first run comes about 30 s
     * from now. A gubun of 1 repeats hourly, 2 every half day, 3 daily and 4 every fifteen
     * minutes. Any other value only cancels. Inexact repeating lets the system shift each run.
     */
    public void setAlarm(int gubun,String wwwurl, String userid) {
        SharedPreferences _sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putInt("gubun", gubun);
        editor.putString("url", wwwurl);
        editor.putString("userid", userid);
        editor.commit();

        AlarmManager alarm = (AlarmManager) _context
                .getSystemService(Context.ALARM_SERVICE);

        // Util.pendingIntent builds an equal PendingIntent on every call, so the cancel here and
        // in setAlarmCancle matches the alarm set earlier.
        PendingIntent pendingServiceIntent = Util.pendingIntent(_context);

        Calendar cal = Calendar.getInstance();
        // 30초 뒤부터 서비스를 실행합니다.
        cal.add(Calendar.SECOND, 30);
        // 기존에 등록되어 있는 알람 서비스를 해제합니다.
        alarm.cancel(pendingServiceIntent);
        if(gubun==1) {
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingServiceIntent);
        }
        else if(gubun==2) {
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, pendingServiceIntent);
        }
        else if(gubun==3) {
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingServiceIntent);
        }
        else if(gubun==4) {
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(),AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingServiceIntent);
        }
    }

    /**
     * Stops the repeating poll. The url, userid and gubun saved in preferences are left in place.
     */
    public void setAlarmCancle() {
        AlarmManager am = (AlarmManager) _context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(Util.pendingIntent(_context));
    }

    public void setTest() {
    }

    /**
     * Same rule as isHavePhonePermission, applied to WRITE_EXTERNAL_STORAGE.
     */
    public boolean isHaveWritePermission() {
        boolean isPermit = false;

        int targetSdkVersion = 0;

        try {
            final PackageInfo info = _context.getPackageManager().getPackageInfo(
                    _context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(targetSdkVersion < Build.VERSION_CODES.M)
            {
                isPermit = true;
            }
            else
            {
                int result = _context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (result == PackageManager.PERMISSION_GRANTED ) {
                    isPermit = true;
                } else {
                    isPermit = false;
                }
            }
        }
        else
        {
            isPermit = true;
        }

        return isPermit;
    }

    /**
     * apkfile is the download URL, and cs names the Unity object that receives progress. Without
     * the permission, request 1001 is made instead, and its grant is reported to that object as
     * OnPermitWD.
     */
    public void apkInstall(String apkfile,String cs)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(isHaveWritePermission() == true)
            {
                new DownloadFileFromURL().execute(apkfile,cs);
            }
            else
            {
                QuadenixUnityPlayerActivity.unityWDCs = cs;
                _activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1001);
            }
        }
        else
        {
            new DownloadFileFromURL().execute(apkfile,cs);
        }
    }
    /**
     * Takes two parameters, the URL and the Unity object name. It saves the download as aaa.apk in
     * apkDir in the background, then launches the installer from onPostExecute on the UI thread.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * writes visible to the UI thread.
         */
        boolean isOk = false;
        String errorMessage = "";
        // From N the installer reads it through the FileProvider, so it is kept in the app's own
        // folder, where no other app can replace it before the install
        File apkDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? _context.getCacheDir() : Environment.getExternalStorageDirectory();



        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {

                Log.d("doInBackground",f_url[0]);

                // Sends 0 before connecting so Unity can show the progress display at once.
                publishProgress("0",f_url[1]);
                URL url = new URL(f_url[0]);

                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Any earlier aaa.apk is removed so the new download does not mix with old
                // content.
                File apkFile = new File(apkDir.toString()+"/aaa.apk");
                if(apkFile.exists())
                    apkFile.delete();

                OutputStream output = new FileOutputStream(apkDir.toString()+"/aaa.apk");
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // Progress is sent as a whole percent. For example, 2,500,000 bytes read out
                    // of 10,000,000 sends "25".
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int)((total*100)/lengthOfFile),f_url[1]);
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                isOk = true;
            } catch (Exception e) {
                isOk = false;
                errorMessage = e.getMessage();
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }


            // -1 is sent after both success and failure as the end marker. onPostExecute then
            // decides between install and error Toast.
            publishProgress("-1",f_url[1]);
            return null;

        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // progress[1] is the Unity object name and progress[0] is the percent text passed to
            // its ViewProgress method.
            UnityPlayer.UnitySendMessage(progress[1],"ViewProgress",progress[0]);

        }
        @Override
        protected void onPostExecute(String file_url) {
            if(isOk)
            {
                File toInstall = new File(apkDir.toString()+"/aaa.apk");
                // From N the installer gets a content URI from the FileProvider with a read grant.
                // Older versions get a plain file URI through ACTION_VIEW with the APK MIME type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(_activity,"com.quadenix.andutils.provider",toInstall);
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(apkUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    _activity.startActivity(intent);

                } else {
                    Uri apkUri = Uri.fromFile(toInstall);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _activity.startActivity(intent);
                }
            }
            else
            {
                // errorMessage can be null, in which case the text "null" is appended.
                Toast.makeText(_context, "설치에 실패하였습니다 " + errorMessage, Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * The preferences are committed before the runnable is posted because DevNotifyRunnable reads
     * title and subtitle from them.
     */
    public void setTest2() {

        SharedPreferences _sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString("title", "test");
        editor.putString("subtitle", "subtest");
        editor.commit();
        _activity.runOnUiThread(new DevNotifyRunnable(_activity));
    }

}
