/*
 * Receives the broadcast from the alarm built by Util.pendingIntent and, for the "Notify" action,
 * starts WWWService to poll the server.
 */
package com.quadenix.andutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class service_restart extends BroadcastReceiver{
 static final String ACTION = "Notify";
 private Handler handler;


 /**
 * 문자열 데이터 yyyy-MM-dd 형식으로 만들기 위해 선언한 변수.
 */
 public static final String DATE_FORMAT_NOW ="yyyy-MM-dd";

 @Override
 public void onReceive(Context context, Intent intent) {
     // Broadcasts with any other action are ignored.
     if( intent.getAction().equals( ACTION ) )
     {
         Log.d("Send_Service","service_restart onReceive");
         Intent intent_ = new Intent(context, WWWService.class);
         context.startService(intent_);

     }
 }

}
