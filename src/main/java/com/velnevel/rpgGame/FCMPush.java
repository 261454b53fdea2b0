/*
 * Thin static wrappers over the Firebase singletons: init must run first, since FirebaseInstanceId
 * and FirebaseMessaging look up the default app it creates, and the token read afterwards may
 * still be null until Firebase has made one.
 */
package com.velnevel.rpgGame;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase Cloud Messaging for RPGGameActivity: the instance token and the topics subscribed.
 */
public class FCMPush
{
    public static void init(Context context)
    {
        FirebaseApp.initializeApp(context);
    }

    public static String getToken()
    {
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static void SetTopic(String topic, boolean subscribe)
    {
        if (subscribe)
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }
}
