// Stand-in for Google Play services' GoogleAuthUtil: no Google server can issue tokens here, so
// getToken makes a new token for an account on the device and the scope asked.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.util.UUID;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google"))
            if (account.name.equals(accountName))
                return Base64.encodeToString((accountName + " " + scope + " " + UUID.randomUUID()).getBytes(),
                        Base64.URL_SAFE | Base64.NO_WRAP);
        throw new IllegalArgumentException("Non existing account '" + accountName + "'");
    }
}
