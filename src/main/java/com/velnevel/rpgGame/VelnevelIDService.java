/*
 * Receives Firebase instance-ID token refreshes, logs each new token while debug is true, and
 * passes it into the Unity scene.
 */
package com.velnevel.rpgGame;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.unity3d.player.UnityPlayer;

public class VelnevelIDService extends FirebaseInstanceIdService
{
    private static final String TAG = "FCM", HEAD = "velnevel###";
    private static boolean debug = true;
    public static void Log(String log) { if(debug) Log.i(TAG, HEAD + log); }

    @Override
    public void onCreate() {
        super.onCreate();
        Log("Token注册服务已经开启");
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log("Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token)
    {
        // Calls SetFCMToken on the Unity object named DataManager, with the token as its string
        // argument.
        UnityPlayer.UnitySendMessage("DataManager", "SetFCMToken", token);
    }
}
