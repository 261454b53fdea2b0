/*
 * Drives a live RPGGameActivity under Robolectric and checks its Firebase paths: the token sent to
 * Unity as SetFCMToken, the services that Firebase intents resolve to, and topic changes.
 * Robolectric only records service starts, so each test builds and starts the resolved service
 * itself. What reached Unity or Firebase is read back from the log by tag.
 */
package com.velnevel.rpgGame;

import static com.velnevel.rpgGame.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FCMPushTest
{
    private final RPGGameActivity activity = Robolectric.buildActivity(RPGGameActivity.class).create().start().resume().get();

    @Test
    public void theTokenReachesUnityFromInitFCMAndTheIDService() throws Exception
    {
        activity.initFCM();
        // The token can reach Unity after initFCM returns, so this waits up to 50 × 100 ms for the
        // first message.
        for (int i = 0; i < 50 && sent("SetFCMToken").isEmpty(); i++)
            Thread.sleep(100);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(Arrays.asList(token), sent("SetFCMToken"));

        // initFCM also started a service. It must resolve to VelnevelIDService, and running it
        // sends the same token to Unity a second time.
        Intent refresh = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(VelnevelIDService.class.getName(), activity.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        Robolectric.buildService(VelnevelIDService.class, refresh).create().startCommand(0, 1);
        assertEquals(Arrays.asList(token, token), sent("SetFCMToken"));
    }

    @Test
    public void eachPushMessagePostsItsOwnNotification()
    {
        for (String text : new String[]{"Daily reward is ready", "Raid starts soon"})
        {
            Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName()).putExtra("hello", text);
            assertEquals(VelnevelMessagingService.class.getName(), activity.getPackageManager().resolveService(push, 0).serviceInfo.name);
            Robolectric.buildService(VelnevelMessagingService.class, push).create().startCommand(0, 1);
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two pushes leave two notifications, so the second did not replace the first; the later
        // one carries the second text.
        assertEquals(2, shadowOf(manager).size());
        assertEquals("Raid starts soon", shadowOf(shadowOf(manager).getAllNotifications().get(1)).getContentText());
    }

    @Test
    public void topicsAreSubscribedAndUnsubscribed()
    {
        activity.addFCMTopic("news");
        activity.removeFCMTopic("news");
        assertEquals("subscribed to news", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        assertEquals("unsubscribed from news", ShadowLog.getLogsForTag("FirebaseMessaging").get(1).msg);
    }
}
