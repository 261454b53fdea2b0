/*
 * Follows one scheduled notification end to end. resetService stores the schedule and its zone
 * where a new activity reads them back, and pausing the game starts MessageService. The service
 * posts the event when its time comes and then drops it, and resuming the game stops the service.
 * The schedule is built from the clock a few seconds ahead, so the test takes real time.
 */
package com.velnevel.rpgGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest
{
    @Test
    public void theScheduleIsPostedInItsTimeZoneWhileTheGameIsAway() throws Exception
    {
        ActivityController<RPGGameActivity> game = Robolectric.buildActivity(RPGGameActivity.class).create().start().resume();
        // A zone other than the machine's: the schedule's time means nothing in the machine's.
        String zone = "Pacific/Kiritimati";
        // The pattern writes a moment in schedule field order (minute, hour, day, any weekday,
        // month, year and seconds) in the chosen zone.
        SimpleDateFormat format = new SimpleDateFormat("m H d * M yyyy s");
        format.setTimeZone(TimeZone.getTimeZone(zone));
        // The moment is three seconds ahead, joined by backquotes with a title, a text and a run
        // count of 1.
        String schedule = format.format(System.currentTimeMillis() + 3000) + "`Camp`Stamina is full`1";
        game.get().resetService(schedule, zone);
        // An activity that is only created reads both values back, so they outlive the first
        // instance.
        RPGGameActivity next = Robolectric.buildActivity(RPGGameActivity.class).create().get();
        assertEquals(schedule + " " + zone, next.PushStr + " " + next.PSTimeZone);

        game.pause();
        Intent started = shadowOf(game.get().getApplication()).getNextStartedService();
        assertEquals(MessageService.class.getName(), game.get().getPackageManager().resolveService(started, 0).serviceInfo.name);
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
        assertEquals(1, service.get().eventsList.size());

        NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 6 s for the post, then 1.5 s more, so that a second post would be counted by
        // the check below.
        for (int i = 0; i < 60 && shadowOf(manager).size() == 0; i++)
            Thread.sleep(100);
        Thread.sleep(1500);
        service.destroy();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Camp", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Stamina is full", shadowOf(posted.get(0)).getContentText());
        assertTrue(service.get().eventsList.isEmpty());

        game.resume();
        assertEquals(started.getAction(), shadowOf(game.get().getApplication()).getNextStoppedService().getAction());
    }
}
