/*
 * Runs for each incoming OneSignal push before it is displayed and copies values from its
 * additional data into stored strings through ExtraHelper. It uses the same key names as the open
 * handler in MyApplication. The return value decides display: true means the app has handled the
 * push and OneSignal does not show it, while false leaves it to be shown normally.
 */
package inst.savestoryig;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;

public class NotificationExtenderBareBones extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        try {
            // A push without additional data carries nothing to store; OneSignal shows it as usual.
            if (receivedResult.payload.additionalData == null) return false;

            // Optional keys are stored only when present, so an absent key keeps its earlier
            // stored value instead of being cleared as in the open handler in MyApplication.
            if (receivedResult.payload.additionalData.has("israte")) {
                String israte = receivedResult.payload.additionalData.getString("israte");
                ExtraHelper.setStringPref(getApplicationContext(), israte, "israte");
            }
            if (receivedResult.payload.additionalData.has("ad")) {
                String ad = receivedResult.payload.additionalData.getString("ad");
                ExtraHelper.setStringPref(getApplicationContext(), ad, "ad");
            }
            if (receivedResult.payload.additionalData.has("coverimage")) {
                String coverimage = receivedResult.payload.additionalData.getString("coverimage");
                ExtraHelper.setStringPref(getApplicationContext(), coverimage, "coverimage");
            }
            if (receivedResult.payload.additionalData.has("appicon")) {
                String appicon = receivedResult.payload.additionalData.getString("appicon");
                ExtraHelper.setStringPref(getApplicationContext(), appicon, "appicon");
            }
            if (receivedResult.payload.additionalData.has("apptitle")) {
                String apptitle = receivedResult.payload.additionalData.getString("apptitle");
                ExtraHelper.setStringPref(getApplicationContext(), apptitle, "apptitle");
            }
            if (receivedResult.payload.additionalData.has("appdescription")) {
                String appdescription = receivedResult.payload.additionalData.getString("appdescription");
                ExtraHelper.setStringPref(getApplicationContext(), appdescription, "appdescription");
            }
            if (receivedResult.payload.additionalData.has("link")) {
                String link = receivedResult.payload.additionalData.getString("link");
                ExtraHelper.setStringPref(getApplicationContext(), link, "package_name");
            }

            // update, version and msg are required here. A missing one throws JSONException, the
            // catch returns false so the push is shown, and any values already stored above stay
            // saved.
            String update = receivedResult.payload.additionalData.getString("update");
            ExtraHelper.setStringPref(getApplicationContext(), update, "update_type");

            String version = receivedResult.payload.additionalData.getString("version");
            ExtraHelper.setStringPref(getApplicationContext(), version, "version");

            String msg = receivedResult.payload.additionalData.getString("msg");
            ExtraHelper.setStringPref(getApplicationContext(), msg, "msg");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Reached only when all three required keys were read, so such a push is not displayed by
        // OneSignal.
        return true;
    }
}
