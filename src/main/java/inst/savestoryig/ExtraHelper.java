package inst.savestoryig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Preferences, toasts, the network check and the shared ad state (counters, flags and the two
 * interstitials that MainActivity creates).
 */
public class ExtraHelper {
    private static final String PREFS = "StorySaverPrefs";

    public static int adCounterAll = 0;
    public static int adCounterOpenImageVideo = 0;
    public static int adCounterDownloader = 0;
    public static boolean isAdOpened = false;
    public static boolean isAdOpenedDownloader = false;
    public static com.facebook.ads.InterstitialAd interstitialAdFb;
    public static InterstitialAd interstitialAd;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setStringPref(Context context, String value, String key) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setbooleanPref(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void clearPref(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static boolean isNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the Audience Network interstitial when one has loaded; says whether it did.
     */
    public static boolean showFullFacebookAd() {
        if (interstitialAdFb != null && interstitialAdFb.isAdLoaded() && !interstitialAdFb.isAdInvalidated()) {
            return interstitialAdFb.show();
        }
        return false;
    }

    /**
     * Shows the AdMob interstitial when one has loaded; says whether it did.
     */
    public static boolean showAdBig() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }
}
