/*
 * Robolectric tests of the story screens, run signed in as alice against the test server. A helper
 * opens StoryActivity for a given intent and waits until the stories load or a toast appears. The
 * tests then read the grids, click rows and check the intents the screens start. They also check
 * the DownloadManager requests and the files under Download/StorySaver, the toasts, and the media
 * each player is given. The highlight failure test stops the server around the activity build and
 * starts it again.
 */
package inst.savestoryig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;

import inst.savestoryig.fragments.DescriptionAcivity;
import inst.savestoryig.fragments.SavedActivity;
import inst.savestoryig.igtv.IgtvMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import retrofit2.Response;

/**
 * Signed in as alice: a user's stories, a highlight, downloading selected stories,
 * the media viewer, the video viewer and the caption.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest extends StandIn {
    /**
     * Every activity started in these tests goes through this application's shadow, which queues
     * the started intents for nextStarted to read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Either a non-null adapter or any toast ends the wait. A user with no stories, or a failed
     * load, therefore returns without an adapter instead of hanging.
     */
    private StoryActivity stories(Intent intent) {
        signIn("1001", "alice");
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
        await("the stories", () -> activity.mAdapter != null || ShadowToast.getLatestToast() != null);
        return activity;
    }

    /**
     * Bob has userid 1002. His profile gives three stories and two highlights.
     */
    private StoryActivity bob() {
        return stories(new Intent().putExtra("username", "bob").putExtra("title", "bob").putExtra("userid", "1002"));
    }

    /**
     * The name passed in is the file name only. An empty name gives the StorySaver directory
     * itself, which the tests create before placing files that already exist.
     */
    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/StorySaver/" + name);
    }

    @Test
    public void storiesShowNewestFirstWithAgesVideoMarksAndHighlights() {
        StoryActivity activity = bob();
        RecyclerView grid = activity.findViewById(R.id.gridview);
        // Three stories are listed, newest first: 10 minutes, 1 hour and 2 hours old. Only the
        // newest one carries the video mark.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("10 minutes ago", ((TextView) row(grid, 0).findViewById(R.id.time_ago)).getText().toString());
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.img_video).getVisibility());
        assertEquals("1 hour ago", ((TextView) row(grid, 1).findViewById(R.id.time_ago)).getText().toString());
        assertEquals(View.GONE, row(grid, 1).findViewById(R.id.img_video).getVisibility());
        assertEquals("2 hours ago", ((TextView) row(grid, 2).findViewById(R.id.time_ago)).getText().toString());

        RecyclerView highlights = activity.findViewById(R.id.userhighlights);
        // Highlights arrive separately from the stories, so the test waits a second time before
        // reading them.
        await("the highlights", () -> highlights.getAdapter() != null);
        assertEquals("Trip", ((TextView) row(highlights, 0).findViewById(R.id.highlight_text)).getText().toString());
        assertEquals(2, highlights.getAdapter().getItemCount());
    }

    @Test
    public void userWithoutStoriesSaysSo() {
        stories(new Intent().putExtra("username", "dave").putExtra("title", "dave").putExtra("userid", "1004"));
        // Dave (1004) has no stories, so the wait in stories ends on the toast instead of on the
        // adapter.
        assertEquals(app.getString(R.string.no_story_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void highlightOpensItsOwnStories() {
        RecyclerView highlights = bob().findViewById(R.id.userhighlights);
        await("the highlights", () -> highlights.getAdapter() != null);
        row(highlights, 0).performClick();
        Intent intent = nextStarted();
        // The highlight row opens the story screen again. Its userid is the highlight id with the
        // prefix highlight:, and isHighlight is set.
        assertTrue(intent.getBooleanExtra("isHighlight", false));
        assertEquals("highlight:17001", intent.getStringExtra("userid"));

        // Reusing the started intent checks that the highlight's own items load: two stories, the
        // first with id 2102, titled Trip.
        StoryActivity highlight = stories(intent);
        assertEquals("Trip", highlight.getSupportActionBar().getTitle());
        assertEquals(2, ((RecyclerView) highlight.findViewById(R.id.gridview)).getAdapter().getItemCount());
        assertEquals("2102", highlight.mStoryList.get(0).getId());
    }

    @Test
    public void highlightThatCannotBeReachedSaysSoAndStopsLoading() throws Exception {
        // The server is down only while the activity is built and loading. It comes back before
        // the assertions, so the next test finds it running.
        stopServer();
        StoryActivity highlight = stories(new Intent().putExtra("username", "bob").putExtra("title", "Trip")
                .putExtra("userid", "highlight:17001").putExtra("isHighlight", true));
        startServer();
        assertEquals(app.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        // The progress bar must be hidden after the failure, not left spinning.
        assertEquals(View.GONE, highlight.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void selectedStoriesDownloadOnceEachAndCompletionOffersThem() throws Exception {
        StoryActivity activity = bob();
        RecyclerView grid = activity.findViewById(R.id.gridview);
        // Download-all mode shows a checkbox on every row and reveals the select-all menu item.
        // Pressing download with nothing ticked only shows a toast.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_downloadall));
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.checkbox_download).getVisibility());
        assertTrue(activity.menuSelectAll.isVisible());
        activity.findViewById(R.id.card_view_alldownload).performClick();
        assertEquals("Select Story To Download", ShadowToast.getTextOfLatestToast());

        assertTrue(saved("").mkdirs());
        // Download names are the username followed by the story id, such as bob2001.jpg. Because
        // this file already exists, select-all enqueues just the other two stories: 2002 as mp4
        // and 2003 as jpg, in that order.
        assertTrue(saved("bob2001.jpg").createNewFile());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_selectall));
        activity.findViewById(R.id.card_view_alldownload).performClick();
        assertEquals(2, downloads().size());
        assertTrue(downloads().get(0).endsWith("/Download/StorySaver/bob2002.mp4"));
        assertTrue(downloads().get(1).endsWith("/Download/StorySaver/bob2003.jpg"));

        // Robolectric's DownloadManager does not filter by status: the finished downloads leave it.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Ids 0 and 1 are the two requests enqueued above. Removing them leaves no pending
        // download when the completion broadcast arrives.
        manager.remove(0, 1);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The snackbar appears once the completion broadcast is handled. Its action opens the
        // saved-files screen.
        await("the snackbar", () -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(SavedActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void viewerPagesTheStoriesAndSavesSharesAndRepostsThePageShown() throws Exception {
        RecyclerView grid = bob().findViewById(R.id.gridview);
        // Tapping the second row opens the viewer at that story. The page counter is one-based, so
        // it shows 2/3.
        row(grid, 1).findViewById(R.id.img_story).performClick();
        Intent intent = nextStarted();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.txt_page_number)).getText().toString());

        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.txt_page_number)).getText().toString());
        // Download acts on the page shown, not the one first opened: page 1 of 3 gives
        // bob2002.mp4.
        viewer.findViewById(R.id.txt_download).performClick();
        assertTrue(downloads().get(0).endsWith("/Download/StorySaver/bob2002.mp4"));

        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertTrue(saved("").mkdirs());
        // Share only works for a file already on disk. On page three, the story whose file
        // bob2001.jpg is created here is shared through the provider's content URI instead of a
        // file path.
        assertTrue(saved("bob2001.jpg").createNewFile());
        viewer.findViewById(R.id.txt_share).performClick();
        // Share and repost both start a chooser, and the real intent is carried in EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse("content://inst.savestoryig.provider/external_files/Download/StorySaver/bob2001.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.findViewById(R.id.txt_repost).performClick();
        // Repost sends the same story to the Instagram app by setting its package.
        assertEquals("com.instagram.android", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void videoViewerPlaysItsUrlOrTheIgtvItemAndSavesIt() {
        signIn("1001", "alice");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra("url", "https://i.instagram.com/media/4002.mp4").putExtra("username", "bob")
                .putExtra("id", "4002").putExtra("caption", "Skating")).setup().get();
        // When a url extra is given, the player is handed that url directly, with no lookup.
        assertEquals(Uri.parse("https://i.instagram.com/media/4002.mp4"), playing(video.player));
        video.findViewById(R.id.imgCaption).performClick();
        Intent caption = nextStarted();
        assertEquals(DescriptionAcivity.class.getName(), caption.getComponent().getClassName());
        assertEquals("Skating", caption.getStringExtra("caption"));

        // With type igtv and no url, the video url comes from looking up the item by id. The
        // player exists only after that reply, so the test waits for it.
        VideoActivity igtv = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("username", "bob")
                .putExtra("id", "4901").putExtra("type", "igtv")).setup().get();
        await("the IGTV video", () -> igtv.player != null);
        assertEquals(Uri.parse("https://i.instagram.com/media/4901.mp4"), playing(igtv.player));
        igtv.findViewById(R.id.txt_download).performClick();
        // Saving an IGTV video uses the same username plus id naming: bob4901.mp4.
        assertTrue(downloads().get(0).endsWith("/Download/StorySaver/bob4901.mp4"));
    }

    @Test
    public void igtvVideoThatIsNotFoundSaysSoAndAnAnswerAfterClosingBuildsNoPlayer() {
        signIn("1001", "alice");
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra("username", "bob").putExtra("id", "4999").putExtra("type", "igtv")).setup();
        // Id 4999 is not found, so the screen shows a toast and hides its progress spinner instead
        // of building a player.
        await("the message", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Video Not Loaded, Please Try Again Later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.get().findViewById(R.id.progressbar_video).getVisibility());

        // The reply is delivered by hand after the activity is destroyed, with a null call and a
        // successful body that holds a video url. The player must still stay null, so a late
        // answer never creates a player for a dead screen.
        screen.pause().stop().destroy();
        IgtvMedia media = new Gson().fromJson("{\"items\":[{\"video_versions\":[{\"url\":\"https://i.instagram.com/media/4901.mp4\"}]}]}", IgtvMedia.class);
        screen.get().onResponse(null, Response.success(media));
        assertNull(screen.get().player);
    }

    private static Uri playing(SimpleExoPlayer player) {
        // This reads the uri of the item the player was given; it does not check whether playback
        // has started.
        return player.getCurrentMediaItem().playbackProperties.uri;
    }

    @Test
    public void captionShowsAndCopies() {
        DescriptionAcivity description = Robolectric.buildActivity(DescriptionAcivity.class,
                new Intent().putExtra("caption", "Sunset at the lake")).setup().get();
        assertEquals("Sunset at the lake", ((TextView) description.findViewById(R.id.txtCaption)).getText().toString());
        // Copy puts the caption shown on the clipboard as the first item of the primary clip.
        description.findViewById(R.id.txt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sunset at the lake", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
