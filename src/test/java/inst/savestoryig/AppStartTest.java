/*
 * Robolectric tests for the splash screen's permission request and routing, the update prompt it
 * shows from stored prefs, and the push handlers that write those prefs. Each test reads what was
 * launched through nextStarted, which pops the application's queue of started activities, so call
 * order matters and null means nothing else was started. Prefs are written with
 * ExtraHelper.setStringPref(context, value, key), value before key, and read with
 * getStringPref(context, key). Routing goes to LoginActivity unless userid and sessionid are
 * stored, and then it goes to MainActivity.
 */
package inst.savestoryig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * App start and routing, the update prompt, push received and push opened.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * These are the two storage permissions the splash screen asks for, and the grant results
     * below are given entry by entry in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The push-open test casts this to MyApplication, so the app under test must run as that
     * class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call pops one entry, so a second call sees the next start or null.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startAsksForStorageThenRoutesToLogin() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // On a start with no grants, the splash asks for storage under REQUEST_HOME_PAGE.
        // Robolectric records that request as a started activity with the REQUEST_PERMISSIONS
        // action, and nothing else is started yet.
        assertEquals(SplashScreenActivity.REQUEST_HOME_PAGE, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertNull(nextStarted());

        // When both are granted and no account is stored, the result routes straight to
        // LoginActivity and finishes the splash.
        splash.onRequestPermissionsResult(SplashScreenActivity.REQUEST_HOME_PAGE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedAccountRoutesToMainWithItsSessionAfterTheDelay() {
        // Granting the permissions up front skips the request, so the queue holds only the routing
        // start.
        shadowOf(app).grantPermissions(STORAGE);
        ExtraHelper.setStringPref(app, "1001", "userid");
        ExtraHelper.setStringPref(app, "sess-alice", "sessionid");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Routing waits on a delay posted to the main looper, so nothing starts until the looper
        // is idled by two seconds.
        assertNull(nextStarted());

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Routing also loads the stored ids into InstaExtraHelper, so MainActivity starts with
        // that session.
        assertEquals("1001", InstaExtraHelper.getDs_userId());
        assertEquals("sess-alice", InstaExtraHelper.getSessionid());
    }

    @Test
    public void refusedStorageShowsToastAndCloses() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.onRequestPermissionsResult(SplashScreenActivity.REQUEST_HOME_PAGE, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // This discards the permission request recorded at setup, so the final check sees only
        // what followed the refusal.
        nextStarted();
        assertEquals("Please allow permission to enjoy this app", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    /**
     * Stores an update type with its version, message and package, then starts a fresh splash and
     * returns the dialog it shows with msg as its message. Callers then choose how to leave the
     * dialog.
     */
    private Dialog updatePrompt(String type) {
        shadowOf(app).grantPermissions(STORAGE);
        ExtraHelper.setStringPref(app, type, "update_type");
        ExtraHelper.setStringPref(app, "1.50", "version");
        ExtraHelper.setStringPref(app, "A new version is out", "msg");
        ExtraHelper.setStringPref(app, "org.example.newer", "package_name");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void skippableUpdatePromptGoesOnToRoutingOnBack() {
        Dialog dialog = updatePrompt("update");
        // Back closes the skippable prompt and routes at once, with no idling of the looper.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anotherUpdateTypeShowsNoPromptAndRoutesAfterTheDelay() {
        shadowOf(app).grantPermissions(STORAGE);
        // An update_type of noupdate shows no dialog and falls back to the delayed routing.
        ExtraHelper.setStringPref(app, "noupdate", "update_type");
        ExtraHelper.setStringPref(app, "1.50", "version");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Robolectric resets its dialog record between tests, so null here means this splash
        // showed no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mustUpdatePromptClosesOnBackAndUpdateOpensTheStore() {
        Dialog dialog = updatePrompt("mustupdate");
        // Back on the forced prompt starts no activity, so no routing follows.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(nextStarted());

        // A second splash shows a new prompt, and its positive button opens the store page built
        // from package_name.
        Dialog again = updatePrompt("mustupdate");
        ((androidx.appcompat.app.AlertDialog) again).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the store intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=org.example.newer", nextStarted().getDataString());
    }

    /**
     * Wraps the JSON as the payload's additionalData, the part that the app's push handlers read
     * their keys from.
     */
    private static OSNotificationPayload payload(String json) throws Exception {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = new JSONObject(json);
        return payload;
    }

    @Test
    public void receivedPushStoresItsKeysAndNeedsUpdateVersionAndMsg() throws Exception {
        // For received pushes, values are copied into prefs, with link under package_name and
        // update under update_type. The handler returns true for the full payload and false for
        // one that lacks version and msg.
        NotificationExtenderBareBones service = Robolectric.buildService(NotificationExtenderBareBones.class).create().get();
        OSNotificationReceivedResult full = new OSNotificationReceivedResult();
        full.payload = payload("{\"israte\":\"true\",\"link\":\"org.example.app\",\"update\":\"update\",\"version\":\"1.50\",\"msg\":\"hi\"}");
        assertTrue(service.onNotificationProcessing(full));
        assertEquals("true", ExtraHelper.getStringPref(app, "israte"));
        assertEquals("org.example.app", ExtraHelper.getStringPref(app, "package_name"));
        assertEquals("update", ExtraHelper.getStringPref(app, "update_type"));
        assertEquals("hi", ExtraHelper.getStringPref(app, "msg"));

        OSNotificationReceivedResult partial = new OSNotificationReceivedResult();
        partial.payload = payload("{\"ad\":\"1\",\"update\":\"mustupdate\"}");
        // Keys absent from a received push leave their prefs as they were: msg still holds the
        // earlier value, while update_type is overwritten.
        assertFalse(service.onNotificationProcessing(partial));
        assertEquals("1", ExtraHelper.getStringPref(app, "ad"));
        assertEquals("mustupdate", ExtraHelper.getStringPref(app, "update_type"));
        assertEquals("hi", ExtraHelper.getStringPref(app, "msg"));

        // A payload with no additionalData returns false without throwing.
        OSNotificationReceivedResult bare = new OSNotificationReceivedResult();
        bare.payload = new OSNotificationPayload();
        assertFalse(service.onNotificationProcessing(bare));
    }

    private void open(String json) throws Exception {
        // Builds an opened-notification result as the push library would deliver one, then hands
        // it to the application's inner opened handler.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        result.notification = new OSNotification();
        result.notification.displayType = OSNotification.DisplayType.Notification;
        result.notification.payload = payload(json);
        ((MyApplication) app).new ExampleNotificationOpenedHandler().notificationOpened(result);
    }

    @Test
    public void openedPushStoresAllKeysAndOpensTheStoreOrTheApp() throws Exception {
        // Seeds coverimage so the test can see the open overwrite it.
        ExtraHelper.setStringPref(app, "old", "coverimage");
        open("{\"israte\":\"true\",\"link\":\"org.example.app\",\"update\":\"update\",\"version\":\"2\",\"msg\":\"m\"}");
        // Unlike a received push, an opened one writes every key it handles, so a key absent from
        // the JSON is stored as an empty string.
        assertEquals("", ExtraHelper.getStringPref(app, "coverimage"));
        assertEquals("org.example.app", ExtraHelper.getStringPref(app, "package_name"));
        assertEquals("2", ExtraHelper.getStringPref(app, "version"));
        // An israte of true sends the user to the store page of link.
        assertEquals("market://details?id=org.example.app", nextStarted().getDataString());

        open("{\"update\":\"update\",\"version\":\"2\",\"msg\":\"m\"}");
        // Without israte in the push, israte is stored empty and the app opens at the splash
        // screen instead.
        assertEquals("", ExtraHelper.getStringPref(app, "israte"));
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
