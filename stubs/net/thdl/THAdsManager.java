// Stand-in for the ad SDK's THAdsManager: a(activity) sets ads up for the activity, b(placement)
// shows the ad of that placement. No ad service can be had here, so each call is logged under
// the tag "Ads".
package net.thdl;

import android.app.Activity;
import android.util.Log;

public class THAdsManager {
    public static void a(Activity activity) {
        Log.i("Ads", "set up for " + activity.getLocalClassName());
    }

    public static void b(String placement) {
        Log.i("Ads", "show " + placement);
    }
}
