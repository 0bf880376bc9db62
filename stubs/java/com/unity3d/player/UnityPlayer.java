// Stand-in for the Unity engine class com.unity3d.player.UnityPlayer, written for this project (not the real engine class).
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/** Stands in for the game's surface; UnitySendMessage prints the message instead of sending it. */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Prints exactly one line: {@code UnitySendMessage <gameObject> <method> <message>}. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
        System.out.flush();
    }
}
