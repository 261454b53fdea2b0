/*
 * Hosts the Unity game on Android and bridges it to platform services: Unity calls public methods
 * such as BuyItem, CommitScore or resetService, and results go back through
 * UnityPlayer.UnitySendMessage to a "DataManager" object. onCreate runs onCreateTH, which checks
 * storage read permission, loads saved push settings, starts billing setup and builds the
 * GameHelper. Billing setup then queries inventory and either consumes an owned item from ALL_SKUS
 * or sends price details to Unity. Purchases started by BuyItem come back through onActivityResult
 * to mPurchaseFinishedListener, which reads the shared static SKU that BuyItem set. PushStr and
 * PSTimeZone decide whether onPause starts the background service that onResume stops.
 */
package com.velnevel.rpgGame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.trivialdrive.util.IabHelper;
import com.android.trivialdrive.util.IabResult;
import com.android.trivialdrive.util.Inventory;
import com.android.trivialdrive.util.Purchase;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import net.thdl.THAdsManager;

import org.json.JSONObject;

/**
 * Implements the permission callback and GameHelper.GameHelperListener, so the system calls
 * onRequestPermissionsResult here and GameHelper reports sign-in through onSignInSucceeded and
 * onSignInFailed.
 */
public class RPGGameActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback,GameHelper.GameHelperListener
{
	/**
	 * Set in onCreateTH to the most recently created instance; CreateDialog's OK handler and
	 * getAvailableMemory use it instead of this.
	 */
	public static RPGGameActivity activity;

	/**
	 * Prefix added to log lines from Log(String), CheckPermission, onRequestPermissionsResult and
	 * CreateDialog.
	 */
	private static final String HEAD = "velnevel###";
	private static final String TAG = "MessageService";
   /**
    * Used for every permission request, whatever the permission, and onRequestPermissionsResult
    * ignores any other code.
    */
   public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1001;
	
	/**
	 * While false, Log(String) writes nothing.
	 */
	private boolean debug = false;
	public boolean haveNotify;
	/**
	 * Null until load reads the settings file or resetService sets it; onPause starts the service
	 * only when it is non-null.
	 */
	public String PushStr;
	public String PSTimeZone;
	private static final String INTENT_ACTION = "com.velnevel.rpgGame.service";

	/**
	 * Request code passed to launchPurchaseFlow; the purchase result comes back through
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10001;

	/**
	 * Overwritten by BuyItem; the purchase listener reports this value as the id and consumes a
	 * purchase only when its SKU equals it.
	 */
	static String SKU =  "com.velnevel.rpggame.t10_hard";
	/**
	 * Products checked for unconsumed purchases after billing setup, and the list whose price
	 * details are sent to Unity.
	 */
	static String[] ALL_SKUS = {
		"com.velnevel.rpggame.t05_hard",
		"com.velnevel.rpggame.t10_hard",
		"com.velnevel.rpggame.t20_hard",
		"com.velnevel.rpggame.t50_hard",
		"com.velnevel.rpggame.t60_hard",
      "com.velnevel.rpggame.daycard_30"
	};

    public GameHelper mGameHelper;
    public final static int CLIENT_GAMES = 1;
    public final static int CLIENT_PLUS = 2;
    public final static int CLIENT_ALL = 11;

    /**
     * Passed to the GameHelper constructor; the value 3 is numerically CLIENT_GAMES plus
     * CLIENT_PLUS (1 + 2).
     */
    protected int mRequestedClients = 3;
    protected boolean mDebugLog = false;
    // The helper
    IabHelper mHelper;

    /**
     * Setup body called from onCreate. The game and billing steps share one try block, so if
     * IabHelper construction or startSetup throws, the GameHelper is never set up and the
     * exception is dropped.
     */
    public void onCreateTH(Bundle savedInstanceState)
    {
        activity = this;
        super.onCreate(savedInstanceState);
        // Returns without waiting for the user's answer, so load and billing setup go ahead before
        // permission is known.
        CheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        Log("====RPGGameActivity=onCreate !!");
		  load();
        try
        {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            mHelper = new IabHelper(this, base64EncodedPublicKey);

            // Enable debug logging of the helper.
            mHelper.enableDebugLogging(true);

            // Setup runs asynchronously; the inventory query starts only from this callback, after
            // setup succeeds.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
               @Override
               public void onIabSetupFinished(IabResult result) {
                  if( !result.isSuccess() ) {

                     Log.e(TAG, "Problem setting up In-app Billing: " + result);
                     return;
                  }
                  // onDestroy nulls mHelper, so this stops work when the activity was destroyed
                  // before setup finished.
                  if( null == mHelper ) {
                     return;
                  }
                  // IAB is fully set up. Now, let's get an inventory of stuff we own.
                  try{
                     mHelper.queryInventoryAsync(mGotInventoryListener);
                  }catch (Exception e){
                  }
               }
            });

            // getGameHelper assigns mGameHelper itself; if the constructor throws there,
            // mGameHelper stays null, setup throws, and the outer catch swallows it.
            if(mGameHelper == null)
                getGameHelper();
            mGameHelper.setup(this);

        }
        catch (Exception e){
        }
    }

    /**
     * Creates the helper lazily, once, with mRequestedClients and mDebugLog as they are at that
     * moment; it returns null if construction failed.
     */
    public GameHelper getGameHelper() {
        try {
            if (mGameHelper == null) {
                mGameHelper = new GameHelper(this, mRequestedClients);
                mGameHelper.enableDebugLog(mDebugLog);
            }
        }catch (Exception e)
        {

        }
        return mGameHelper;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Either consumes one owned purchase or sends prices, never both in one run.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            // Consumes the first owned purchase in ALL_SKUS order and returns. For example, if t05
            // and t20 are both owned, only t05 is consumed and no PriceInfo is sent this time.
            for (String SKU : ALL_SKUS) {
                Purchase p = inventory.getPurchase(SKU);
                if (p != null && verifyDeveloperPayload(p)) {
                    Log.d(TAG, "We have gas. Consuming it.");
                    mHelper.consumeAsync(p, mConsumeFinishedListener);
                    return;
                }
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");

            // Get the SkuDetails for all known SKUs.
            if(mHelper == null)return;
            ArrayList<String> skuList = new ArrayList<String> () ;
            for (String sku: ALL_SKUS) {
                skuList.add(sku);
            }
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            try {
                // Calls the billing service directly with API version 3 for the "inapp" type,
                // bypassing IabHelper's own query methods.
                Bundle skuDetails =
                        mHelper.getService().getSkuDetails(3, getPackageName(), "inapp", querySkus);
                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");
                    // Entries are joined by a tab and fields by "-", in the order
                    // productId-price-title-description-currency-micros; two products give
                    // "a-...\tb-...".
                    StringBuilder sb = new StringBuilder();
                    for (String thisResponse : responseList) {
                        if(sb.length()>0)
                            sb.append("\t");
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        String title = object.getString("title");
                        String description = object.getString("description");
                        String currencyCode =  object.getString("price_currency_code");
                        int priceAmount =  object.getInt("price_amount_micros");
                        sb.append(sku+"-"+price+"-"+title+"-"+description+"-"+currencyCode+"-"+priceAmount);
                    }
                    // Any missing JSON field or service error throws before this line, so Unity
                    // then receives no PriceInfo at all.
                    UnityPlayer.UnitySendMessage("DataManager", "PriceInfo",sb.toString());
                }
            }catch (Exception e){

            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the outcome; Unity is not told whether consumption succeeded.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (null == mHelper) {
                return;
            }
            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            else {
                Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure, Unity gets {"result":"false"}. On success it gets a JSON object with the
        // signature, the id from SKU, and the raw purchase info embedded unquoted as a nested
        // object.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                UnityPlayer.UnitySendMessage("DataManager", "BuyResult", "{\"result\":\"false\"}");
                return;
            }
            // This path returns without any message to Unity.
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            String sign = purchase.getSignature();
            String info = purchase.getPurchaseInfo();
            Log.e(TAG,"{\"id\":\""+SKU+"\"}");
            UnityPlayer.UnitySendMessage("DataManager", "BuyResult", "{\"sign\":\""+sign+"\",\"id\":\""+SKU+"\",\"info\":"+info+"}");
            Log.d(TAG, "Purchase successful.");

            // Only the product named in SKU is consumed here; any other owned product is consumed
            // on the next inventory query in onCreateTH.
            if (purchase.getSku().equals(SKU)) {
                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * Reads the payload but returns true for every purchase, so both listeners treat every
     * purchase as verified.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * Entry point from Unity that creates and sets up the helper if it is missing, then forwards
     * onStart; any exception is dropped.
     */
    public void GooglePlus(String m) {
        try {
            if (mGameHelper == null) {
                getGameHelper();
                mGameHelper.setup(this);
            }
            mGameHelper.onStart(this);
        }catch(Exception e){
        }
    }

    public void GooglePlusLoginOut(String m) {
        try
        {
            // A null mGameHelper throws here, and the catch ignores it.
            mGameHelper.signOut();
        }
        catch(Exception e){
        }
    }

    /**
     * SKU is set before the flow starts because the listener reads it only when the result
     * arrives, so it reports whichever id was set last.
     */
    public void BuyItem(String id) {
        Log.e(TAG,"In google SKU " + id);
        SKU = id;
        try{
            // launch the purchase UI flow.
            // We will be notified of completion via mPurchaseFinishedListener
            mHelper.launchPurchaseFlow(this, id, RC_REQUEST,  mPurchaseFinishedListener);
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

    }
    

    /**
     * Expects "leaderboardId_score": "abc_1500" submits 1500 to "abc". An id containing another
     * underscore splits into more than two parts and is only logged; a non-numeric score throws
     * NumberFormatException, which is swallowed.
     */
    public void CommitScore(String id) {
        try
        {
            String[] info = id.split("_");

            if(info.length == 2)
            {
                String Leaderboard_ID = info[0];
                long score = Long.parseLong(info[1]);

                // Nothing is submitted unless the client is already connected; there is no retry.
                if(!getApiClient().isConnected()){
                    Log.e(TAG,"Please login Google Plus!");
                    return;
                }
                else
                {
                    Games.Leaderboards.submitScore(getApiClient(), Leaderboard_ID, score);
                }
            } else {
                Log.e(TAG, id + "is error ");
            }

        }
        catch(Exception e){
        }
    }

    /**
     * Silently does nothing when not signed in; there is no queuing for later.
     */
    public void UnlockAchievements(String achievementId) {
        try
        {
            if(!getApiClient().isConnected()) {
                Log.e(TAG,"Please login Google Plus!");
                return;
            }

            Log.e(TAG,"achievementId" + achievementId );
            Games.Achievements.unlock(getApiClient(), achievementId);
        }
        catch(Exception e){}
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

            // The game helper sees every activity result first, including billing ones.
            mGameHelper.onActivityResult(requestCode, resultCode, data);

            if(mHelper == null) {
                return;
            }

            // Pass on the activity result to the helper for handling
            boolean handled = true;

            try {
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    handled = false;
                    // not handled, so handle it ourselves
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!handled) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }

        }
        catch(Exception e){}

    }

    public void setHaveNotify(boolean haveNotif) {
        haveNotify = haveNotif;
    }

    // The file holds two big-endian length-prefixed UTF-8 strings: push info, then time zone.
    private void load()
	  {
        // If the file is missing, both fields stay null and onPause won't start the service.
        // Length bytes 00 00 01 2C give nlen 300. On an empty file each read returns -1, masked to
        // 0xff, so nlen becomes -1 and new byte[-1] throws, which the final catch absorbs.
        try (FileInputStream inStream = this.openFileInput("crontab.bin"))
        {
        	int nlen = (inStream.read()&0xff)<<24 |(inStream.read()&0xff)<<16|
        					(inStream.read()&0xff)<<8 |(inStream.read()&0xff);

        	byte[] data = new byte[nlen];
        	inStream.read(data);
           PushStr = new String(data,"UTF-8");
           
           nlen = (inStream.read()&0xff)<<24 |(inStream.read()&0xff)<<16 |(inStream.read()&0xff)<<8 |(inStream.read()&0xff);
           data = new byte[nlen];
           inStream.read(data);
           PSTimeZone = new String(data, "UTF-8");
           
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    
    /**
     * The fields are updated before writing, so the in-memory values change even when the file
     * write fails.
     */
    public void resetService(String infos, String TimeZone)
    {
        PushStr = infos;
        PSTimeZone = TimeZone;
        FileOutputStream fileOS = null;
        try {
            fileOS = this.openFileOutput("crontab.bin",
                    Context.MODE_WORLD_READABLE);

            // Each string is written as a four-byte big-endian length, high byte first, then its
            // bytes: a length of 300 writes 0x00, 0x00, 0x01, 0x2C. This matches what load reads.
            byte[] s = infos.getBytes();
	         int nlen = s.length;
	         fileOS.write((nlen>>24)&0xff);
	         fileOS.write((nlen>>16)&0xff);
	         fileOS.write((nlen>>8)&0xff);
	         fileOS.write((nlen)&0xff);
	         fileOS.write(s);	    
	         
	         s = TimeZone.getBytes();
	         nlen = s.length;
	         fileOS.write((nlen>>24)&0xff);
	         fileOS.write((nlen>>16)&0xff);
	         fileOS.write((nlen>>8)&0xff);
	         fileOS.write((nlen)&0xff);
	         fileOS.write(s);
            fileOS.close();
            
        } catch (FileNotFoundException e1) {

            e1.printStackTrace();

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from onStart, which follows it with the ads call.
     */
    public void onStartTH() {
       super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onResume() {
        // Stops the service for INTENT_ACTION in this package, so it runs only while the activity
        // is paused; stopping a service that isn't running has no effect.
        super.onResume();
      Intent mIntent = new Intent();
      mIntent.setAction(INTENT_ACTION);
      mIntent.setPackage(getPackageName());
      stopService(mIntent);
      
    }

   @Override
    protected void onPause() {
       // The service is started only if push info is known from load or resetService.
       super.onPause();
       if(PushStr != null) {
          Intent mIntent = new Intent();
          mIntent.setAction(INTENT_ACTION);
          mIntent.setPackage(getPackageName());
          
          startService(mIntent);
       }
   }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the field makes pending billing callbacks, which check mHelper == null, return
        // early.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    public void Log(String log) {
        if(debug)
        Log.i(TAG, HEAD + log);
    }
    /**
     * Returns null if the package lookup fails.
     */
    public String getAppVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo info = null;
        String version = null;
        try {
            info = packageManager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
    
    public String getAppPackageName() {
        return getPackageName();
    }

    /**
     * Returns "dev_release" when no installer package is recorded (null or empty); otherwise, and
     * on any Throwable, it returns "store".
     */
    public String getAppInstallMode() {
        try {
            String installMode = getPackageManager().getInstallerPackageName(getPackageName());
            if(installMode == null || installMode.isEmpty())
            {
                return "dev_release";
            }
            else
            {
                return "store";
            }
        }catch(Throwable e){
        }
        return "store";
    }


    /**
     * Returns true if either heuristic matches: the build tags contain "test-keys" or a
     * Superuser.apk file exists in /system/app.
     */
    public boolean isDeviceRooted()
    {

        String buildTags = Build.TAGS;

        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Throwable e1) {
            // ignore
        }

        return false;
    }

   /**
    * Does nothing below Android M, where permissions are granted at install. From M on, a missing
    * permission either shows the explanation dialog, when the system says a rationale is due, or
    * is requested directly.
    */
   public void CheckPermission(String checkPermission) {
    int permissionCheck;
    try{
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
         permissionCheck = ContextCompat.checkSelfPermission(this,checkPermission);
         if (permissionCheck != PackageManager.PERMISSION_GRANTED)
         {
            Log.i(TAG, HEAD + "ContextCompat.checkSelfPermission");
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, checkPermission))
            {
               CreateDialog(checkPermission);
            }
            else
            {
               Log.i(TAG, HEAD + "requestPermissions");
               // The request is asynchronous; the result arrives in onRequestPermissionsResult.
               ActivityCompat.requestPermissions(this, new String[]{checkPermission}, PERMISSIONS_REQUEST_READ_CONTACTS);
            }
         }
      }
    }catch(Exception e)
    {
    }
}

    /**
     * Only the shared request code is handled. An empty grantResults array, which the platform
     * gives when a request is cancelled, throws on index 0 and is caught by the Throwable handler.
     */
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
     try
     {
       Log.i(TAG, HEAD + "onRequestPermissionsResult:Code=" + requestCode);
       if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS)
       {
         if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
         {
            // Only a GET_ACCOUNTS grant triggers the GameHelper task; other granted permissions
            // need no follow-up.
            if(Manifest.permission.GET_ACCOUNTS.equals(permissions[0]))
            {
               try {
                  mGameHelper.doTask();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         } else {
            // Re-checks the live state. If the permission is still missing, the dialog appears
            // again, so the user keeps getting prompted until they grant it or choose Quit.
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
               CreateDialog(permissions[0]);
            } else {
               if(Manifest.permission.GET_ACCOUNTS.equals(permissions[0])) {
                  try {
                     mGameHelper.doTask();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      }
     }catch(Throwable t){
        t.printStackTrace();
      }
    }



   /**
    * The OK button re-requests the same permission under the shared request code, and Quit ends
    * the whole process at once.
    */
   void CreateDialog(final String permission){
      Log.i(TAG, HEAD + "Show AlertDialog");
      AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage("We need these permissions to run the game. You may also enable it by managing applications in the Settings App.")

            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                  Log.i(TAG, HEAD + "OK");
                  ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSIONS_REQUEST_READ_CONTACTS);
               }
            })
            .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                  Log.i(TAG, HEAD + "Quit");
                  Process.killProcess(Process.myPid());
               }
            })
            .create();
      alertDialog.show();
   }

   /**
    * Throws NullPointerException when mGameHelper is null; CommitScore and UnlockAchievements
    * catch it.
    */
   protected GoogleApiClient getApiClient() {
      return mGameHelper.getApiClient();
   }

   protected void enableDebugLog(boolean enabled) {
      mDebugLog = enabled;
   }

   @Deprecated
   protected void enableDebugLog(boolean enabled, String tag) {
      Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. "
            + "Use enableDebugLog(boolean)");
      enableDebugLog(enabled);
   }

    /**
     * Discards the failed helper and builds and sets up a fresh one before telling Unity
     * "LoginFailed".
     */
    @Override
    public void onSignInFailed() {
    try
    {
        Log.e(TAG,"sign failed");
        mGameHelper = null;
        if(mGameHelper == null)
            getGameHelper();
        mGameHelper.setup(this);
        UnityPlayer.UnitySendMessage("DataManager", "LoginFailed", "{\"error\":\"loginFailed\"}");
    }
    catch(Exception e){
    }
    }

    @Override
    public void onSignInSucceeded() {
        Log.e(TAG,"sign Succeeded");
        String id = mGameHelper.idToken;
        String name = mGameHelper.accountName;

        // Sends only the non-empty fields: with a token and no name Unity gets {"idToken":"..."},
        // and with neither it gets {}.
        if(id != null && !id.isEmpty() && name != null && !name.isEmpty())
        {
            UnityPlayer.UnitySendMessage("DataManager", "SendToken", "{\"idToken\":\""+id +"\",\"name\":\""+name+"\"}");
        }
        else if( id != null && !id.isEmpty())
        {
            UnityPlayer.UnitySendMessage("DataManager", "SendToken", "{\"idToken\":\""+id +"\"}");
        }
        else if(name != null && !name.isEmpty()) {
            UnityPlayer.UnitySendMessage("DataManager", "SendToken", "{\"name\":\""+name+"\"}");
        } else
        {
            UnityPlayer.UnitySendMessage("DataManager", "SendToken", "{}");
        }
    }
    /* push FCM*/
    public void initFCM()
    {
        // After init, a background thread checks for a token once a second. It sends the first
        // non-empty token to Unity as "SetFCMToken" and then ends; if no token ever appears it
        // keeps polling, and an interrupt only logs and continues the loop.
        try
        {
            FCMPush.init(this);
            new Thread()
            {
                @Override
                public void run()
                {
                    while(true)
                    {
                        try
                        {
                            Thread.sleep(1000);
                            String token = FCMPush.getToken();
                            if(token != null && !token.isEmpty())
                            {
                                UnityPlayer.UnitySendMessage("DataManager", "SetFCMToken", token);
                                return;
                            }
                        }
                        catch(InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
        catch(Exception e)
    {
    }
    }

    /**
     * Subscribes to the topic through FCMPush.SetTopic with true; errors are swallowed.
     */
    public void addFCMTopic(String topic)
    {
    try
    {
        FCMPush.SetTopic(topic,true);
    }
    catch(Exception e)
    {
    }
    }

    /**
     * The same call with false unsubscribes.
     */
    public void removeFCMTopic(String topic)
    {
    try
    {
        FCMPush.SetTopic(topic,false);
    }
    catch(Exception e)
    {
    }
    }

    /* copy text to clipboard */
    static public ClipboardManager clipboard = null;

    /**
     * The clipboard work is posted to the UI thread, so this returns before the copy happens and
     * exceptions inside run are not thrown to the caller.
     */
    public void copyTextToClipboard(final String text) throws Exception{
    runOnUiThread(new Runnable(){
        @Override
        public void run() {
            clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData textCd = ClipData.newPlainText("data", text);
            clipboard.setPrimaryClip(textCd);
        }
    });

}

    /** check android memoryAvaile **/
    public boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * Free bytes on the data partition are available blocks times block size: 1000 blocks of 4096
     * bytes give 4096000.
     */
    public long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    public long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
    /**
     * Returns -1 when external storage is not mounted, the same as getTotalExternalMemorySize.
     */
    public long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return -1;
        }
    }
    public long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }
    /**
     * Only the first line of /proc/meminfo is read; "MemTotal: 3913740 kB" is stripped to the
     * digits 3913740 and multiplied by 1024 to get 4007669760 bytes. If that line lacks
     * "MemTotal:", substring(-1) throws an unchecked exception that is not caught here.
     */
    public long getTotalMemorySize()   
{  
        String dir = "/proc/meminfo";  
        try  
        {  
                FileReader fr = new FileReader(dir);  
                BufferedReader br = new BufferedReader(fr, 2048);  
                String memoryLine = br.readLine();  
                String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));  
                br.close();  
                return Integer.parseInt(subMemoryLine.replaceAll("\\D+", "")) * 1024L;  
        }   
        catch (IOException e)   
        {  

                e.printStackTrace();  
        }    
        return -1;  
 }
    public long getAvailableMemory() {
        // Reports memory available to the system, read through the static activity reference.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    /**
     * onCreateTH finishes all its setup before the THAdsManager call that follows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreateTH(savedInstanceState);
        THAdsManager.a(this);
    }
    @Override
    public void onStart() {
        onStartTH();
        THAdsManager.b("reward");
    }

}
