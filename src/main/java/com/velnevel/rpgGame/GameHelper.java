package com.velnevel.rpgGame;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Play Games for RPGGameActivity and reads the account's name and token,
 * which the listener hands on to Unity.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    public interface GameHelperListener
    {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    private static final String TAG = "GameHelper";
    private static final String SCOPE = "oauth2:profile email";

    private Activity mActivity;
    private boolean mDebugLog = false;
    private GoogleApiClient mGoogleApiClient = null;
    private GameHelperListener mListener = null;

    public String idToken = null;
    public String accountName = null;

    /**
     * clients names the Play services clients asked for (RPGGameActivity's CLIENT_*); one
     * GoogleApiClient serves them all.
     */
    public GameHelper(Activity activity, int clients)
    {
        mActivity = activity;
    }

    public void enableDebugLog(boolean enabled)
    {
        mDebugLog = enabled;
    }

    public void setup(GameHelperListener listener)
    {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient(mActivity, this, this);
    }

    public GoogleApiClient getApiClient()
    {
        return mGoogleApiClient;
    }

    public void onStart(Activity activity)
    {
        mActivity = activity;
        debugLog("onStart: connecting");
        mGoogleApiClient.connect();
    }

    public void signOut()
    {
        if (mGoogleApiClient.isConnected())
            Games.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();
        idToken = null;
        accountName = null;
    }

    // GameHelper starts no resolution of its own, so no activity result is its to handle.
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        debugLog("onActivityResult: " + requestCode + ", " + responseCode);
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        debugLog("onConnected");
        // The account's name needs GET_ACCOUNTS; without it the activity asks, and its
        // onRequestPermissionsResult calls doTask once it is granted.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
            doTask();
        else
            ((RPGGameActivity) mActivity).CheckPermission(Manifest.permission.GET_ACCOUNTS);
    }

    @Override
    public void onConnectionFailed(int errorCode)
    {
        debugLog("onConnectionFailed: " + errorCode);
        mListener.onSignInFailed();
    }

    public void doTask()
    {
        try
        {
            accountName = Games.getCurrentAccountName(mGoogleApiClient);
            idToken = GoogleAuthUtil.getToken(mActivity, accountName, SCOPE);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Could not read the account: " + e);
            mListener.onSignInFailed();
            return;
        }
        mListener.onSignInSucceeded();
    }

    private void debugLog(String log)
    {
        if (mDebugLog)
            Log.d(TAG, log);
    }
}
