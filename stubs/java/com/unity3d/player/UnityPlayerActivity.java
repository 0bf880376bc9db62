// Stand-in for the Unity engine class com.unity3d.player.UnityPlayerActivity, written for this project (not the real engine class).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/** Activity whose content view is a {@link UnityPlayer}; game-side views can be added over it. */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
