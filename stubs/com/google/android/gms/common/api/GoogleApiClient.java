// Stand-in for Google Play services' GoogleApiClient: play-services-games is not served and no
// Play services app runs here to sign in. connect() signs in the device's first Google account
// (type com.google) and fails with SIGN_IN_REQUIRED when there is none.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

public class GoogleApiClient {
    public static final int SIGN_IN_REQUIRED = 4;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(int errorCode);
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private Account mAccount;

    public GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
        if (accounts.length == 0) {
            mFailedListener.onConnectionFailed(SIGN_IN_REQUIRED);
            return;
        }
        mAccount = accounts[0];
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        mAccount = null;
    }

    public boolean isConnected() {
        return mAccount != null;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAccountName() {
        if (mAccount == null) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return mAccount.name;
    }
}
