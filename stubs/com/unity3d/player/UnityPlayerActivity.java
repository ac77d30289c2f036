// Stand-in for the Unity engine's UnityPlayerActivity, which the game brings at run time and no
// registry serves. It draws nothing; like the engine, it makes itself the game's current activity
// when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
