/*
 * Sets up process-wide services at launch: multidex support, OneSignal push handling and the
 * Audience Network ad SDK. It also keeps a static reference to itself for getApp. When a user
 * opens a push, the inner handler copies fields from the notification's additional data into
 * stored strings through ExtraHelper. It then opens a store page for the sent package name, or
 * launches SplashScreenActivity when no link was sent. FBextraHelper is created lazily on first
 * request and shared afterwards.
 */
package inst.savestoryig;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {

    private static MyApplication myApplication;
    private FBextraHelper mFBhelper;

    public static MyApplication getApp() {
        return myApplication;
    }

    /**
     * Synchronized so concurrent first calls build only one helper, which is tied to the
     * application context rather than to any activity.
     */
    public synchronized FBextraHelper getHelperCls() {
        if (mFBhelper == null) {
            mFBhelper = new FBextraHelper(getApplicationContext());
        }
        return mFBhelper;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes outside the main dex file can load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOnesignal();
        myApplication = this;

        // Audience Network runs part of its work in a separate process that also creates this
        // Application; returning here keeps the SDK from being initialized again in that process.
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            return;
        }

        AudienceNetworkAds.initialize(this);

    }

    private void initOnesignal() {
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .init();
    }

    public class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // Every field starts empty and all ten are written afterwards, so a key missing from
            // the push overwrites its stored value with an empty string.
            String israte = "", ad = "", coverimage = "", appicon = "", apptitle = "", appdescription = "", link = "", update = "", version = "", msg = "";
            try {
                JSONObject data = result.toJSONObject().getJSONObject("notification").getJSONObject("payload")
                        .getJSONObject("additionalData");
                if (data.has("israte"))
                    israte = data.getString("israte");

                if (data.has("ad"))
                    ad = data.getString("ad");

                if (data.has("coverimage"))
                    coverimage = data.getString("coverimage");

                if (data.has("appicon"))
                    appicon = data.getString("appicon");

                if (data.has("apptitle"))
                    apptitle = data.getString("apptitle");

                if (data.has("appdescription"))
                    appdescription = data.getString("appdescription");

                if (data.has("link"))
                    link = data.getString("link");

                // These three keys are read without a has check. If "update" is missing, getString
                // throws, the catch skips version and msg, and all three are stored as empty.
                update = data.getString("update");
                version = data.getString("version");
                msg = data.getString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ExtraHelper.setStringPref(getApplicationContext(), israte, "israte");
            ExtraHelper.setStringPref(getApplicationContext(), ad, "ad");
            ExtraHelper.setStringPref(getApplicationContext(), coverimage, "coverimage");
            ExtraHelper.setStringPref(getApplicationContext(), appicon, "appicon");
            ExtraHelper.setStringPref(getApplicationContext(), apptitle, "apptitle");
            ExtraHelper.setStringPref(getApplicationContext(), appdescription, "appdescription");
            // The link is stored under the key package_name, the same key
            // NotificationExtenderBareBones uses.
            ExtraHelper.setStringPref(getApplicationContext(), link, "package_name");
            ExtraHelper.setStringPref(getApplicationContext(), update, "update_type");
            ExtraHelper.setStringPref(getApplicationContext(), version, "version");
            ExtraHelper.setStringPref(getApplicationContext(), msg, "msg");
            performNotificationClick(link);
        }

        // Opens the linked app in the store, or the app itself when no link was sent
        private void performNotificationClick(String link) {
            if (!link.equals("") && link != null) {
                Uri uri = Uri.parse("market://details?id=" + link);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required because this starts an activity from the application
                // context, not from an activity.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Intent goToWeb = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + link));
                    goToWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToWeb);
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                startActivity(intent);
            }


        }
    }

}
