/*
 * Static helpers. They build the broadcast PendingIntent that drives the polling alarm and check
 * whether today falls within a yyyy-MM-dd range. They also compute the next 13:25 and read a
 * version string from an app's Play Store page.
 */
package com.quadenix.andutils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {
    /**
     * Must equal service_restart.ACTION, because its onReceive ignores every other action.
     */
    public static final String ACTION_RESTART_PERSISTENTSERVICE = "Notify";

    /**
     * Request code 0 and flags 0 make every call produce a matching PendingIntent, which is what
     * lets AlarmManager.cancel remove an alarm set earlier.
     */
    public static PendingIntent pendingIntent(Context _context) {
        Intent intent = new Intent(_context, service_restart.class);
        intent.setAction( ACTION_RESTART_PERSISTENTSERVICE );
        return PendingIntent.getBroadcast(_context, 0, intent, 0);
    }


    final static String DAY_DATE_FORMAT = "yyyy-MM-dd";
    final static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
            DAY_DATE_FORMAT);

    public static Date today() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Both ends are inclusive: a today equal to s_date or e_date counts as inside. Today is
     * formatted and parsed again to drop the time of day. Any parse failure returns false.
     */
    public static boolean dateCompareToday(String s_date, String e_date) {

        try {
            Date date1 = simpleDateFormat.parse(s_date);
            Date date2 = simpleDateFormat.parse(e_date);
            Date today = simpleDateFormat.parse(simpleDateFormat.format(today())); // 현재날짜

            if (today.compareTo(date1) >= 0 && today.compareTo(date2) <= 0) {
                return true;

            } else {
                return false;

            }
        } catch (Exception e) {
            return false;

        }

    }

    /**
     * Returns the next 13:25:00 in local time, in epoch milliseconds. Called at 09:00 it gives
     * today's 13:25, and called at 14:00 it gives tomorrow's.
     */
    public static long getCalendarNotify()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 13);
        cal.set(Calendar.MINUTE, 25);
        cal.set(Calendar.SECOND, 0);
        if (Calendar.getInstance().after(cal)) { // 설정했던 시간이 지났다면 다음날 같은시간(+1일) 세팅
            cal.add(Calendar.DATE, 1); // add 24 hour
        }

        return cal.getTimeInMillis();
    }


    /**
     * Joins the page's lines with no separators and returns the trimmed text between
     * softwareVersion"> and the next "<". For example, softwareVersion"> 1.2.3 </div> yields
     * "1.2.3". A network error returns null. So does a non-200 reply, which leaves mData empty,
     * and so does a missing token.
     */
    public static String getMarketVersionFast(String packageName)
    {
        String mData="";
        String mResult="";
        try
        {
            URL mUrl = new URL("https://play.google.com/store/apps/details?id="+packageName);
            HttpURLConnection mConnection = (HttpURLConnection) mUrl.openConnection();
            if (mConnection == null){
                return null;
            }
            mConnection.setConnectTimeout(5000);
            mConnection.setUseCaches(false);
            mConnection.setDoOutput(false);
            if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                BufferedReader mReader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                while(true)
                {
                    String line = mReader.readLine();
                    if (line == null)
                    {
                        break;
                    }   mData+=line;
                }   mReader.close();
            }   mConnection.disconnect();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        String startToken = "softwareVersion\">";
        String endToken = "<";
        int index = mData.indexOf(startToken);

        if (index == -1)
        {
            mResult=null;
        }
        else
        {
            // Looks only at the 100 characters after the token before cutting at the first "<".
            mResult = mData.substring(index+startToken.length(), index+startToken.length()+100);
            mResult = mResult.substring(0, mResult.indexOf(endToken)).trim();
        }


        return mResult;
    }

}
