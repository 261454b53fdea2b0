/*
 * Runs a started background service that turns a saved schedule into local notifications. Each
 * start request reloads the file crontab.bin, reads a time-zone name and a list of events from it,
 * and rebuilds eventsList through EventData.create. A worker thread wakes on each whole second of
 * wall-clock time and asks getServerEventData for the events that are due, which it leaves in the
 * shared list. The thread then posts one notification per event and empties list. onCreate builds
 * the shared notification and tap intent before it starts the thread.
 */
package com.velnevel.rpgGame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class MessageService extends Service
{

    private static final String TAG = "MessageService";
    private static final String HEAD = "velnevel###";
    private static final int SleepTime = 1000;

    private MessageThread messageThread = null;
    private Intent messageIntent = null;
    private PendingIntent messagePendingIntent = null;
    /**
     * Incremented after each post, so every event that is posted gets its own ID and none replaces
     * an earlier one; numbering starts at 1000.
     */
    private int messageNotificationID = 1000;
    private Notification messageNotification = null;
    private NotificationManager messageNotificationManager = null;

    /**
     * Pending scheduled events, rebuilt by onStart and shrunk by getServerEventData when an
     * event's update returns false.
     */
    public Vector<EventData> eventsList = new Vector<EventData>();

    /**
     * Holds the events due in the current tick; getServerEventData fills it and the thread's
     * finally block empties it after posting.
     */
    private Vector<EventData> list = new Vector<EventData>();
    private long sleepTime = 0;

    private String PushStr = null;
    private String PSTimeZone = "GMT+08:00";
    /**
     * While this is false, Log writes nothing.
     */
    private boolean debug = false;

    /**
     * Returning null means clients cannot bind, so the service runs only through start requests.
     */
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onCreate()
    {
        Log("MessageService--------onCreate");

        // One Notification object is reused for every post; only its when field and content change
        // per event.
        messageNotification = new Notification();
        messageNotification.when = 0;
        PackageManager pm = this.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), 0);
            // If the lookup fails, the error is only printed and the icon stays unset.
            messageNotification.icon = ai.icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageNotification.tickerText = "RPG";
        // Auto-cancel removes a posted notification once it is tapped.
        messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        messageNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS;
        messageNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //点击通知时打开游戏界面
        messageIntent = new Intent(MessageService.this, RPGGameActivity.class);
        messagePendingIntent = PendingIntent.getActivity(
                MessageService.this, 0, messageIntent, 0);

        long ctime = System.currentTimeMillis();
        // Delay to the next whole second: at ctime 12345 ms this is 1000 - 345 = 655, so the first
        // tick lands at 13000 ms. The value is always from 1 to 1000 ms.
        sleepTime = SleepTime - ctime % SleepTime;

        messageThread = new MessageThread();
        messageThread.isRunning = true;
        messageThread.start();
        super.onCreate();
    };

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The superclass version calls onStart, so every start request reloads the schedule; the
        // flags argument passed here does not change the returned mode.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    public void onDestroy()
    {
        Log("MessageService--------onDestroy");

        // The thread sees this only when it next checks its loop condition, after its current
        // sleep of at most one second.
        messageThread.isRunning = false;
        super.onDestroy();
    };

    private void load()
    {
        try (FileInputStream inStream = openFileInput("crontab.bin"))
        {
            // Four bytes form a big-endian length, so bytes 00 00 01 02 give 258.
            int size = (inStream.read() & 0x0ff) << 24 | (inStream.read() & 0x0ff) << 16
                    | (inStream.read() & 0x0ff) << 8 | inStream.read() & 0x0ff;
            byte[] data = new byte[size];
            inStream.read(data);
            String push = new String(data, "UTF-8");
            // The time-zone name follows in the same length-prefixed layout, directly after the
            // event text.
            size = (inStream.read() & 0x0ff) << 24 | (inStream.read() & 0x0ff) << 16
                    | (inStream.read() & 0x0ff) << 8 | inStream.read() & 0x0ff;
            data = new byte[size];
            inStream.read(data);
            PSTimeZone = new String(data, "UTF-8");
            // Both strings change together, only once the whole file has been read.
            PushStr = push;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void onStart(Intent intent, int startId)
    {
        Log("MessageService--------onStart");

        // If the file is missing or unreadable, PushStr keeps its earlier value and PSTimeZone keeps
        // its last value, which starts as "GMT+08:00".
        load();

        if (PSTimeZone != null) {
            Log("MessageService--------" + PSTimeZone);
            try {
                TimeZone tz = TimeZone.getTimeZone(PSTimeZone);
                Calendar calendar = Calendar.getInstance(tz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Without event text, the current eventsList is kept unchanged.
        if (PushStr != null)
        {
            Log("MessageService--------" + PushStr);
            eventsList.clear();
            // Events are separated by | and each event's fields by a backtick, so a`b|c`d yields
            // the field arrays [a, b] and [c, d].
            String[] pstList = PushStr.split("\\|");
            TimeZone tz = TimeZone.getTimeZone(PSTimeZone);
            Calendar calendar = Calendar.getInstance(tz);
            long ctime = System.currentTimeMillis();
            for (int j = 0; j < pstList.length; j++)
            {
                String[] scheduleEvent = pstList[j].split("`");
                // Each create call gets a calendar reset to the same start time, in the stored
                // time zone.
                calendar.setTimeInMillis(ctime);
                EventData ed = EventData.create(scheduleEvent, calendar);
                // Entries that create rejects with null are skipped.
                if (ed != null)
                {
                    eventsList.add(ed);
                }
            }
        }
        else
        {
            Log("MessageService--------" + eventsList.size());
        }
        super.onStart(intent, startId);
    }

    // 收集已到期的事件，返回是否有需要通知的事件
    // Synchronized with onStart, which clears and refills eventsList on the main thread.
    public synchronized boolean getServerEventData()
    {
        long ctime = System.currentTimeMillis();
        Log("MessageService--------Time:"+ ctime);
        TimeZone tz = TimeZone.getTimeZone(PSTimeZone);
        Calendar calendar = Calendar.getInstance(tz);
        // Walks backwards so that removing the current element does not shift the elements still
        // to be visited.
        for (int j = eventsList.size()-1; j >= 0; j--)
        {
            EventData ed = eventsList.get(j);
            Log("MessageService--------Check:"+ ctime + "<>"+ed.runTime);
            if (ctime >= ed.runTime)
            {
                calendar.setTimeInMillis(ctime);
                // An event whose update returns false leaves eventsList but is still added to
                // list, so it is notified one last time.
                if (!ed.update(ctime, calendar))
                {
                    eventsList.remove(ed);
                }
                list.add(ed);
            }
        }
        return (list.size() > 0);
    }

    public void Log(String log)
    {
        if (debug)
            Log.i(TAG, HEAD + log);
    }

    // 每秒检查到期事件并发送通知
    class MessageThread extends Thread
    {
        public volatile boolean isRunning = true;

        @Override
        public void run()
        {
            while (isRunning)
            {

                try
                {
                    Thread.sleep(sleepTime);
                    long ctime = System.currentTimeMillis();

                    if (getServerEventData())
                     {
                        Log("MessageService--------Size:" + list.size());
                        for (int i = 0; i < list.size(); i++)
                        {
                            EventData ed = list.get(i);
                            messageNotification.when = ctime;
                            // The shared notification takes this event's title and text; its when
                            // field was set above to the start time of this tick.
                            messageNotification.setLatestEventInfo(
                                    MessageService.this,
                                    ed.title,
                                    ed.msg,
                                    messagePendingIntent);
                            messageNotificationManager.notify(messageNotificationID, messageNotification);
                            messageNotificationID++;
                        }
                    }
                    // Uses the same whole-second alignment as onCreate, measured from the time
                    // read at the top of this tick.
                    sleepTime =  SleepTime - ctime % SleepTime; //标记下次运行时间
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs even after an interrupt, so events collected in this tick are never
                    // posted again in the next tick.
                    list.clear();
                }
            }
        }

    }
}
