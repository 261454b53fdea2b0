/*
 * Launches RPGGameActivity under Robolectric, with the billing helper from the stubs folder. It
 * checks what a launch sends to Unity, buying and consuming products, the device queries and the
 * permission dialog. The billing helper keeps owned purchases in a static inventory, so a purchase
 * left unconsumed by one launch is seen by the next launch in the same test. paid is switched only
 * through reflection and is reset after every test.
 */
package com.velnevel.rpgGame;

import static com.velnevel.rpgGame.UnityHost.answerPermissions;
import static com.velnevel.rpgGame.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.android.trivialdrive.util.IabHelper;
import com.android.trivialdrive.util.IabResult;
import com.android.trivialdrive.util.Purchase;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RPGGameActivityTest
{
    private static final String T10 = "com.velnevel.rpggame.t10_hard";

    private static RPGGameActivity launch()
    {
        return Robolectric.buildActivity(RPGGameActivity.class).create().start().resume().get();
    }

    // Only a test switches the billing stand-in to paid.
    private static void setPaid(boolean paid)
    {
        // paid is private and static in IabHelper, so it is set by reflection and stays set for
        // later launches until unpaid resets it.
        ReflectionHelpers.setStaticField(IabHelper.class, "paid", paid);
    }

    @After
    public void unpaid()
    {
        setPaid(false);
    }

    @Test
    public void startSendsPricesOfTheAskedProductsAndShowsTheRewardAd()
    {
        launch();
        // PriceInfo arrives as one message. Products are separated by tabs, and each is its id,
        // price, title, description, currency and micros joined by dashes; 990000 micros is $0.99
        // times 1,000,000.
        assertEquals(Collections.singletonList(
                "com.velnevel.rpggame.t05_hard-$0.99-5 Crystals-A pouch of crystals-USD-990000\t"
                + "com.velnevel.rpggame.t10_hard-$1.99-10 Crystals-A bag of crystals-USD-1990000\t"
                + "com.velnevel.rpggame.daycard_30-$4.99-Month Card-Crystals every day for 30 days-USD-4990000"), sent("PriceInfo"));
        assertEquals("set up for RPGGameActivity", ShadowLog.getLogsForTag("Ads").get(0).msg);
        assertEquals("show reward", ShadowLog.getLogsForTag("Ads").get(1).msg);
    }

    @Test
    public void buyItemFailsUnpaidAndIsConsumedWhenPaid()
    {
        RPGGameActivity activity = launch();
        activity.BuyItem(T10);
        // While unpaid, the purchase flow fails and Unity gets a result of false.
        assertEquals(Collections.singletonList("{\"result\":\"false\"}"), sent("BuyResult"));

        setPaid(true);
        activity.BuyItem(T10);
        // Index 1, because the failed attempt sent the first BuyResult; the paid one carries the
        // signature, the id and the purchase JSON.
        String result = sent("BuyResult").get(1);
        assertTrue(result, result.matches("\\{\"sign\":\"[^\"]+\",\"id\":\"" + T10 + "\",\"info\":\\{.*\"productId\":\"" + T10 + "\".*\\}\\}"));
        // Consumed: the next start owns nothing and sends the prices.
        ShadowLog.reset();
        launch();
        assertEquals(1, sent("PriceInfo").size());
    }

    @Test
    public void anOwnedPurchaseIsConsumedAtTheNextStartInsteadOfPrices() throws Exception
    {
        RPGGameActivity first = launch();
        setPaid(true);
        // Bought straight through mHelper with a listener that does nothing, so the purchase stays
        // owned and unconsumed.
        first.mHelper.launchPurchaseFlow(first, T10, 1, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
            }
        });
        ShadowLog.reset();
        launch();
        // The next launch finds the owned purchase and consumes it instead of sending prices; the
        // launch after that owns nothing and sends them.
        assertEquals(Collections.emptyList(), sent("PriceInfo"));
        launch();
        assertEquals(1, sent("PriceInfo").size());
    }

    @Test
    public void deviceQueries() throws Exception
    {
        RPGGameActivity activity = launch();
        // With no installer recorded the result is dev_release; with the Play Store's package as
        // installer it is store.
        assertEquals("dev_release", activity.getAppInstallMode());
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertEquals("store", activity.getAppInstallMode());

        // In this environment, a Build.TAGS of test-keys is reported as rooted and release-keys is
        // not.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertTrue(activity.isDeviceRooted());
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
        assertFalse(activity.isDeviceRooted());

        activity.copyTextToClipboard("hello");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        // registerStats takes a block count of 1000, 300 free and 200 available. Total uses the
        // count, and available uses the available blocks, not the free ones.
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, activity.getTotalInternalMemorySize());
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, activity.getAvailableInternalMemorySize());
        // External storage is not mounted here, so both external sizes come back as -1.
        assertFalse(activity.externalMemoryAvailable());
        assertEquals(-1, activity.getTotalExternalMemorySize());
        assertEquals(-1, activity.getAvailableExternalMemorySize());
        assertTrue(activity.getTotalMemorySize() > 0);
    }

    @Test
    public void checkPermissionAsksAndARefusalOpensTheDialogThatAsksAgain()
    {
        RPGGameActivity activity = launch();
        // The launch itself asks for READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(activity, true);
        activity.CheckPermission(Manifest.permission.GET_ACCOUNTS);
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        answerPermissions(activity, false);
        // Refusing shows a dialog. Its neutral button asks for the same permission again, which
        // becomes a new request once the main looper has run the posted work.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        PermissionsRequest refused = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(refused, shadowOf(activity).getLastRequestedPermission());
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
