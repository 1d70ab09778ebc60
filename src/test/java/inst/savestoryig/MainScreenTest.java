/*
 * Checks the main screen's story tray and its favourite hearts, the zoomed profile picture, user
 * search, the favourites screen and the rate prompt, all while signed in as alice with uid 1001.
 * Rows of the fav table carry a status column holding the uid of the account that owns the
 * favourite. That lets tests add favourites for another account and check that they stay hidden.
 * Each screen is built with Robolectric and awaited until its list has an adapter. Rows are read
 * through the base class's row, which lays the list out, and started intents are read one by one
 * from the application shadow.
 */
package inst.savestoryig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * From MainActivity signed in as alice: story tray, favourite toggle, profile
 * picture, user search, favourites screen and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StandIn {
    /**
     * Started activities are recorded on this application's shadow, which nextStarted reads in
     * order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Inserts a favourite row; the name column gets the username too, and status is the uid of the
     * account that owns it.
     */
    private void fav(String uid, String username, String status) throws Exception {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("name", username);
        values.put("username", username);
        values.put("dp", "https://i.instagram.com/media/dp_" + uid + ".jpg");
        values.put("status", status);
        db().insertData(values);
    }

    /**
     * Signs in first because the tray loads for the signed-in account as soon as MainActivity is
     * set up; returns once the tray's adapter is set.
     */
    private MainActivity main() {
        signIn("1001", "alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.userList);
        await("the story tray", () -> list.getAdapter() != null);
        return main;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource id that the heart image was created from, so checked and
     * unchecked states compare by resource.
     */
    private static int heart(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_fav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void trayListsFolloweesWithStoriesAndThisAccountsFavourites() throws Exception {
        // Carol is alice's favourite, while bob is a favourite only of account 1002, so bob's
        // heart stays unchecked.
        fav("1003", "carol", "1001");
        fav("1002", "bob", "1002");
        RecyclerView list = main().findViewById(R.id.userList);
        // Three rows in all; bob is first and shows Bob Jones, a name that his fav row, stored
        // with name bob, does not hold.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Bob Jones", text(row(list, 0), R.id.txtname));
        assertEquals("carol", text(row(list, 1), R.id.txtusername));
        assertEquals(R.drawable.ic_fav_unchecked, heart(row(list, 0)));
        assertEquals(R.drawable.ic_fav_checked, heart(row(list, 1)));

        // Tapping a row opens that user's stories, passing username and userid.
        row(list, 0).performClick();
        Intent story = nextStarted();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("bob", story.getStringExtra("username"));
        assertEquals("1002", story.getStringExtra("userid"));
    }

    @Test
    public void heartAddsAndDeletesTheFavouriteRow() throws Exception {
        RecyclerView list = main().findViewById(R.id.userList);
        // With no fav rows, the first tap on bob's heart inserts a row owned by alice, status
        // 1001, and the second tap deletes it again; the icon follows each change.
        row(list, 0).findViewById(R.id.img_fav).performClick();
        assertEquals(1, count("select * from fav where uid = ? and username = ? and name = ? and status = ?",
                "1002", "bob", "Bob Jones", "1001"));
        assertEquals(R.drawable.ic_fav_checked, heart(row(list, 0)));

        row(list, 0).findViewById(R.id.img_fav).performClick();
        assertEquals(0, count("select * from fav"));
        assertEquals(R.drawable.ic_fav_unchecked, heart(row(list, 0)));
    }

    @Test
    public void avatarZoomLeadsToTheProfilePictureWhichSaves() throws Exception {
        MainActivity main = main();
        RecyclerView list = main.findViewById(R.id.userList);
        // Tapping the avatar shows the zoomed overlay, and tapping the username there opens the
        // profile picture in ImageViewActivity with isDp set.
        row(list, 0).findViewById(R.id.img_user).performClick();
        View overlay = main.findViewById(R.id.activity_main);
        await("the zoomed picture", () -> overlay.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.txt_username).performClick();
        Intent dp = nextStarted();
        assertTrue(dp.getBooleanExtra("isDp", false));
        assertEquals("1002", dp.getStringExtra("userid"));

        // The viewer is built from the captured intent; mDownloadURL is filled in later, so the
        // test waits for the hd picture URL before downloading.
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, dp).setup().get();
        await("the profile picture", () -> viewer.mDownloadURL.endsWith("hd_1002.jpg"));
        viewer.findViewById(R.id.txt_download).performClick();
        assertEquals(1, downloads().size());
        // The saved name joins username, dp and uid, so bob, dp and 1002 give bobdp1002.jpg.
        assertTrue(downloads().get(0).endsWith("/Download/StorySaver/bobdp1002.jpg"));

        // With the overlay shown again, back hides it and keeps MainActivity open instead of
        // finishing.
        row(list, 0).findViewById(R.id.img_user).performClick();
        await("the zoomed picture", () -> main.findViewById(R.id.img_user_profile).isShown());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void searchListsMatchingUsersAndOpensTheirPicture() {
        MainActivity main = main();
        RecyclerView list = main.findViewById(R.id.userList);
        RecyclerView.Adapter<?> tray = list.getAdapter();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("STONE", true);
        await("the search results", () -> list.getAdapter() != tray);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("erin", text(row(list, 0), R.id.txtusername));
        // Search rows hide the heart, and tapping one opens the profile picture rather than
        // stories.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_fav).getVisibility());

        row(list, 0).performClick();
        Intent dp = nextStarted();
        assertEquals(ImageViewActivity.class.getName(), dp.getComponent().getClassName());
        assertEquals("1005", dp.getStringExtra("userid"));
        assertTrue(dp.getBooleanExtra("isDp", false));
    }

    @Test
    public void favouritesScreenRemovesAFavouriteAndTheTrayDropsItsMark() throws Exception {
        fav("1003", "carol", "1001");
        fav("1004", "dave", "1001");
        fav("1002", "bob", "1002");
        MainActivity main = main();
        // The favourites screen is opened for a result, and Robolectric does not start it, so the
        // test builds it from the captured intent.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_fav));
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        FavrouteActivity favourites = Robolectric.buildActivity(FavrouteActivity.class, open).setup().get();
        RecyclerView list = favourites.findViewById(R.id.userList);
        await("the favourites", () -> list.getAdapter() != null);
        // Only alice's two favourites, carol and dave, are listed, because bob's row belongs to
        // account 1002.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, favourites.findViewById(R.id.no_fav).getVisibility());

        // Row 1 is dave, so its tap carries uid 1004; row 0 is carol, whose heart deletes her fav
        // row.
        row(list, 1).performClick();
        assertEquals("1004", nextStarted().getStringExtra("userid"));
        row(list, 0).findViewById(R.id.img_fav).performClick();
        assertEquals(0, count("select * from fav where uid = ?", "1003"));
        // Back sets the result, and delivering it to MainActivity by hand makes the tray redraw
        // carol's heart, at position 1, as unchecked.
        favourites.onBackPressed();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(favourites).getResultIntent());
        RecyclerView tray = main.findViewById(R.id.userList);
        assertEquals(R.drawable.ic_fav_unchecked, heart(row(tray, 1)));
    }

    @Test
    public void favouritesScreenWithoutFavouritesSaysSo() {
        // With no favourites, the no_fav message is shown once the list's adapter is set.
        signIn("1001", "alice");
        FavrouteActivity favourites = Robolectric.buildActivity(FavrouteActivity.class).setup().get();
        await("the empty list", () -> ((RecyclerView) favourites.findViewById(R.id.userList)).getAdapter() != null);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_fav).getVisibility());
    }

    @Test
    public void ratePromptShowsUntilDeclinedForGood() {
        signIn("1001", "alice");
        // With israte set, the next ImageViewActivity shows the rate dialog as soon as it is set
        // up.
        ExtraHelper.setStringPref(app, "true", "israte");
        Intent picture = new Intent().putExtra("url", "https://i.instagram.com/media/4001.jpg");
        Robolectric.buildActivity(ImageViewActivity.class, picture).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the store page for this package through a market URI.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=inst.savestoryig", nextStarted().getDataString());

        Robolectric.buildActivity(ImageViewActivity.class, picture).setup();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button stores dontshowagain as true.
        second.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("true", ExtraHelper.getStringPref(app, "dontshowagain"));

        // After that, a new viewer shows no dialog, so the latest dialog is still the declined one
        // and nothing is started.
        Robolectric.buildActivity(ImageViewActivity.class, picture).setup();
        assertTrue(ShadowDialog.getLatestDialog() == second);
        assertNull(nextStarted());
    }
}
