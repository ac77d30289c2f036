// Stand-in for the Unity engine's UnityPlayer, which the game brings at run time and no registry
// serves. Only the members that this plug-in uses: the game's current activity, and the message
// channel back to the game's scripts, written to the log so that a run or a test can see it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
