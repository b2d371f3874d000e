package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in: Unity's game activity (com.unity3d.player.UnityPlayerActivity), which a game's own
 * activity may extend. Once created it is the player's current activity.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
