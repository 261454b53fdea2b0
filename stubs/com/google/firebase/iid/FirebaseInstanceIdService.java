// Stand-in for Firebase's FirebaseInstanceIdService (dropped from every served firebase-iid):
// Android starts it by com.google.firebase.INSTANCE_ID_EVENT when a token is made, and each start
// runs onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
