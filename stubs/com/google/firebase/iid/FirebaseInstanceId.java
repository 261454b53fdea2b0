// Stand-in for Firebase's FirebaseInstanceId (its API before firebase-iid 19, which no served
// version has) and the Firebase server behind it: the token is made once for the app and kept in
// its preferences; making it starts the app's instance-ID service, as Firebase does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public synchronized String getToken() {
        SharedPreferences prefs = mContext.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
            mContext.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(mContext.getPackageName()));
        }
        return token;
    }
}
