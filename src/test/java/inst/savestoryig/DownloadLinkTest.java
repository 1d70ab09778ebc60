/*
 * Robolectric tests of PhotoDownload, which takes a post link typed, pasted or shared into
 * edtLink, downloads its media and shows its caption. They also cover InstoService, which
 * downloads links copied to the clipboard while its switch is on. downloads, await and signIn are
 * inherited from StandIn: downloads lists the saved file paths in order, and await waits under a
 * label until its condition holds. Saved pictures end in _1080.jpg and videos in .mp4, under
 * Download/StorySaver.
 */
package inst.savestoryig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloading a post by its link, and the copy-link service.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadLinkTest extends StandIn {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the system clipboard, which the tests write to as a user copying a link would.
     */
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    /**
     * Each call pops one started activity.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds a fresh, fully set up PhotoDownload for each test.
     */
    private PhotoDownload downloader() {
        return Robolectric.buildActivity(PhotoDownload.class).setup().get();
    }

    /**
     * Types the link into edtLink and taps download, the path that most checks go through.
     */
    private static void download(PhotoDownload activity, String link) {
        ((EditText) activity.findViewById(R.id.edtLink)).setText(link);
        activity.findViewById(R.id.txt_download).performClick();
    }

    @Test
    public void emptyAndNonWebLinksAreRefused() {
        PhotoDownload activity = downloader();
        EditText link = activity.findViewById(R.id.edtLink);
        // Spaces alone count as empty, and text with no web address gets its own error. An address
        // containing a space passes both checks but fails later with the try-again toast, and none
        // of these saves a file.
        download(activity, "  ");
        assertEquals("Please enter the link", link.getError().toString());
        download(activity, "BOBPIC1");
        assertEquals("This link is not valid for download", link.getError().toString());
        download(activity, "https://www.instagram.com/p/BOB PIC1/");
        assertEquals(app.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().size());
    }

    @Test
    public void pastedLinkOfAPublicPostIsDownloadedAndItsCaptionCopied() {
        PhotoDownload activity = downloader();
        // The query string after the post path does not stop the download.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/BOBPIC1/?igshid=abc"));
        // Paste copies the clip into edtLink.
        activity.findViewById(R.id.txt_paste).performClick();
        activity.findViewById(R.id.txt_download).performClick();
        await("the download", () -> downloads().size() == 1);
        assertTrue(downloads().get(0).endsWith("/Download/StorySaver/4001_1080.jpg"));
        // Once the download ends, the caption card is shown with the post's caption.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardCaption).getVisibility());
        assertEquals("Sunset at the lake", ((TextView) activity.findViewById(R.id.txtCaption)).getText().toString());

        // Overwrites the clipboard so the copy button's effect can be seen.
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "x"));
        activity.findViewById(R.id.txtCopy).performClick();
        assertEquals("Sunset at the lake", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sharedLinkOfAMultiItemPostDownloadsEachChild() {
        // A shared plain-text intent fills edtLink from EXTRA_TEXT but does not start the
        // download.
        PhotoDownload activity = Robolectric.buildActivity(PhotoDownload.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://www.instagram.com/p/BOBSIDE/")).setup().get();
        assertEquals("https://www.instagram.com/p/BOBSIDE/", ((EditText) activity.findViewById(R.id.edtLink)).getText().toString());
        activity.findViewById(R.id.txt_download).performClick();
        // Each child is saved in its order in the post, with pictures and the video each named
        // their own way.
        await("the downloads", () -> downloads().size() == 3);
        assertTrue(downloads().get(0).endsWith("/StorySaver/4031_1080.jpg"));
        assertTrue(downloads().get(1).endsWith("/StorySaver/4032.mp4"));
        assertTrue(downloads().get(2).endsWith("/StorySaver/4033_1080.jpg"));
    }

    @Test
    public void privatePostAsksToSignInWhenSignedOutAndWarnsWhenNotFollowed() {
        PhotoDownload activity = downloader();
        // When signed out, a private post brings up a dialog whose positive button opens
        // loginWithFb with type instagram.
        download(activity, "https://www.instagram.com/p/CAROLPRIV/");
        await("the private media dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent login = nextStarted();
        assertEquals(loginWithFb.class.getName(), login.getComponent().getClassName());
        assertEquals("instagram", login.getStringExtra("type"));

        // Signed in as a user who does not follow the owner, the download is refused with a toast;
        // signed in as alice, it goes through.
        signIn("1004", "dave");
        download(activity, "https://www.instagram.com/p/CAROLPRIV/");
        await("the warning", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("This media is not from"));
        signIn("1001", "alice");
        download(activity, "https://www.instagram.com/p/CAROLPRIV/");
        await("the follower's download", () -> downloads().size() == 1);
    }

    @Test
    public void howToUseAndTheInstagramMenu() {
        PhotoDownload activity = downloader();
        // How to use opens a dialog whose button plays a video in the YouTube app, and the
        // Instagram menu item opens the store page of the Instagram app.
        activity.findViewById(R.id.txt_how_to_use).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.how_to_download).performClick();
        assertEquals("vnd.youtube:MeqJ9kbCMjw", nextStarted().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_inst));
        assertEquals("market://details?id=com.instagram.android", nextStarted().getDataString());
    }

    @Test
    public void switchRunsTheCopyLinkServiceWhichDownloadsCopiedLinksUntilClosed() {
        PhotoDownload activity = downloader();
        SwitchCompat toggle = activity.findViewById(R.id.switchButton);
        // Turning the switch on starts InstoService and records service as true in prefs.
        toggle.setChecked(true);
        assertEquals(InstoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ExtraHelper.getBooleanPref(app, "service"));

        // The copy-link service then runs on its own through a ServiceController, and a package
        // named as the system downloads provider is installed first.
        PackageInfo downloadsProvider = new PackageInfo();
        downloadsProvider.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloadsProvider);
        ServiceController<InstoService> controller = Robolectric.buildService(InstoService.class).create();
        InstoService service = controller.get();
        // Copying a post link while the service runs downloads it, here a video.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/BOBVID1/?x=1"));
        await("the copied link's download", () -> downloads().size() == 1);
        assertTrue(downloads().get(0).endsWith("/Download/StorySaver/4002.mp4"));

        // The service's foreground notification carries Close as its second action. Launching the
        // intent it holds reopens PhotoDownload, which turns the switch off, records service as
        // false and stops the service.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Close", notification.actions[1].title.toString());
        Intent close = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        PhotoDownload closing = Robolectric.buildActivity(PhotoDownload.class, close).setup().get();
        assertFalse(((SwitchCompat) closing.findViewById(R.id.switchButton)).isChecked());
        assertFalse(ExtraHelper.getBooleanPref(app, "service"));
        assertEquals(InstoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Ends the service that the controller built.
        controller.destroy();

        // Switching on and then off leaves service as false in prefs.
        toggle.setChecked(true);
        toggle.setChecked(false);
        assertFalse(ExtraHelper.getBooleanPref(app, "service"));
    }
}
