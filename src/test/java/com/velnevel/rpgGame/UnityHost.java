/*
 * Runs one scripted session. It builds the activity (with an account if one is given) and invokes
 * each named method by reflection; after each call it runs the main looper's queued work and
 * grants any new permission request. It then pauses the game, can deliver a push, and keeps
 * starting every service Android was asked to start until the wait ends. Finally it prints the
 * tagged log lines and notifications and destroys those services. answerPermissions and sent are
 * shared with the other tests.
 */
package com.velnevel.rpgGame;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part, and the device's, for one run of RPGGameActivity (see README.md):
 * mvn -q test -Dtest=UnityHost -Dcalls="Method:arg:arg;Method" [-Daccount=NAME] [-Dpush=TEXT] [-Dwait=SECONDS]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
    /**
     * Only log lines under these tags are printed.
     */
    private static final List<String> TAGS = Arrays.asList("Unity", "Ads", "Games", "FirebaseMessaging");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every started service is kept so it can be destroyed at the end; the list's size also
     * numbers the start ids 1, 2, 3.
     */
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    private RPGGameActivity activity;
    /**
     * Compared by identity, so each request is granted once even though allowAsked runs after
     * every call.
     */
    private PermissionsRequest answered;

    @Test
    public void run() throws Exception
    {
        String account = System.getProperty("account");
        if (account != null)
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        ActivityController<RPGGameActivity> controller = Robolectric.buildActivity(RPGGameActivity.class).create().start().resume();
        activity = controller.get();
        allowAsked();
        // Calls are split on ; and their arguments on :, so no argument may contain either; for
        // example, CommitScore:board1_1200 runs CommitScore("board1_1200"). Empty entries, from an
        // unset property or a trailing ;, are skipped.
        for (String call : System.getProperty("calls", "").split(";"))
        {
            if (call.isEmpty())
                continue;
            String[] parts = call.split(":");
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            // Every argument goes in as a String, so only methods taking String parameters can be
            // called; a void method prints null.
            Object result = find(parts[0], args.length).invoke(activity, (Object[]) args);
            shadowOf(Looper.getMainLooper()).idle();
            allowAsked();
            System.out.println(call + " -> " + result);
        }
        // Pausing lets the game start what it starts when it goes away, such as MessageService.
        controller.pause();
        String push = System.getProperty("push");
        if (push != null)
            app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("hello", push));
        // wait defaults to 0 seconds, in which case the loop body runs once.
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("wait", "0"));
        do
        {
            startAsked();
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        // A last pass starts the services asked for during the final sleep.
        startAsked();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (TAGS.contains(item.tag))
                System.out.println(item.tag + ": " + item.msg);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
            System.out.println("Notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        for (ServiceController<?> service : services)
            service.destroy();
    }

    /**
     * The first public method with that name and argument count wins; getMethods gives no fixed
     * order among overloads with the same count.
     */
    private Method find(String name, int argCount)
    {
        for (Method m : RPGGameActivity.class.getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == argCount)
                return m;
        throw new IllegalArgumentException("RPGGameActivity has no " + name + " taking " + argCount + " arguments");
    }

    // The user taps Allow on the activity's newest permission request, once.
    private void allowAsked()
    {
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null || asked == answered)
            return;
        answered = asked;
        answerPermissions(activity, true);
    }

    // Android hands the user's answer to the activity's newest permission request back to it.
    static void answerPermissions(Activity activity, boolean allow)
    {
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Every permission in the request gets the same answer.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The permissions are granted in the application too, so later permission checks see them.
        if (allow)
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivered as the activity result Android uses for permission requests, which Activity
        // passes on to onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, data);
    }

    // The messages sent to Unity by the given method, as the Unity stand-in logged them.
    static List<String> sent(String method)
    {
        // A line such as DataManager.LoginFailed({"error":"loginFailed"}) gives
        // {"error":"loginFailed"}: the prefix and the final parenthesis are cut off.
        String prefix = "DataManager." + method + "(";
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith(prefix))
                messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
        return messages;
    }

    // Android creates and starts each service asked for by an intent.
    private void startAsked() throws Exception
    {
        Intent intent;
        // Drains the queue, so a service started by one that was just created is picked up in the
        // same pass.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
        {
            String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            ServiceController<?> service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent);
            services.add(service.create().startCommand(0, services.size() + 1));
        }
    }
}
