// Stand-in for Unity's UnityPlayer: UnitySendMessage hands a message to a game object of the
// scene; here it is logged under the tag "Unity" so that a run can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
