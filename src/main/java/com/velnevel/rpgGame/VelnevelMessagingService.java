/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * RPGGameActivity when tapped. The title and ticker are fixed text, and the body is the data
 * payload's "hello" value. The application icon serves as both the small and the large icon.
 */
package com.velnevel.rpgGame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class VelnevelMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM", HEAD = "velnevel###";
    /**
     * Shared by all instances and incremented after each post, so successive messages stack
     * instead of replacing one another; it restarts at 0 with the process.
     */
    private static int notificationID = 0;
    private static boolean debug = true;
    public static void Log(String log) { if(debug) Log.i(TAG, HEAD + log); }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        notifyMessage(remoteMessage);
    }

    private void notifyMessage(RemoteMessage message)
    {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        Intent it = new Intent(this, RPGGameActivity.class);
        // Every message uses request code 0, so all notifications share one PendingIntent, and
        // FLAG_UPDATE_CURRENT keeps it pointing at this intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setTicker("Final Chronicle"); //设置第一次顯示时，標題穎在狀態欄中
        builder.setContentTitle("Final Chronicle"); //推送信息的標題
        // Only the "hello" key of the data map is shown; other keys are ignored.
        builder.setContentText(message.getData().get("hello")); //推送的內容
        builder.setDefaults(Notification.DEFAULT_ALL); /*通知來到的時候，默認系統動作設置为默認：
                                                        Notification.DEFAULT_ALL，表示使用默認燈光，默認馬峰，默認振動，默認聲音，
                                                        Notification.DEFAULT_LIGHTS
                                                        Notification.DEFAULT_VIBRATE
                                                        Notification.DEFAULT_SOUND*/

        PackageManager pm = this.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), 0);
            builder.setSmallIcon(ai.icon); //圖標
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), ai.icon));
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setWhen(System.currentTimeMillis()); //來到時間
        builder.setAutoCancel(true); //點击後将自动從狀態欄删除
        builder.setContentIntent(contentIntent); //來到後點击信息打開的界面
        // getNotification builds the notification from the builder's current settings.
        manager.notify(notificationID, builder.getNotification());
        notificationID++;
    }
}
