/*
 * Exercises the posts and IGTV grids of another user, their paging and their viewers, and the
 * downloads list read from the StorySaver folder. It also covers the pager that shows saved files
 * and the error toast of a picture page. Paged lists are driven by laying a list out and scrolling
 * far past its end, then waiting until the adapter holds the expected count with an item of view
 * type 0 last. Tests that reach the network sign in as alice first. The downloads tests only use
 * files they create in the test's own external storage.
 */
package inst.savestoryig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import inst.savestoryig.fragments.IGTVActivity;
import inst.savestoryig.fragments.ImageFragment;
import inst.savestoryig.fragments.PostActivity;
import inst.savestoryig.fragments.SavedActivity;
import inst.savestoryig.fragments.SavedViewPager;
import inst.savestoryig.fragments.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * Signed in as alice: posts, IGTV, the downloads list and the saved viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest extends StandIn {
    /**
     * Started activities are recorded on this application's shadow, which nextStarted reads in
     * order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds the extras that the posts and IGTV screens read to know whose media to load.
     */
    private static Intent of(String username, String userid) {
        return new Intent().putExtra("username", username).putExtra("userid", userid);
    }

    /**
     * Returns once the first page has produced an adapter or the screen has shown its no-media
     * text, so it serves users both with and without media.
     */
    private static RecyclerView firstPage(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_igtvpost);
        await("the first page", () -> list.getAdapter() != null
                || activity.findViewById(R.id.txt_nomedia).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Scrolls far past the end to load the next page; the wait also needs the last item's view
     * type to be 0, so a last row of any other type does not count as done.
     */
    private static void scrollToEnd(RecyclerView list, int expected) {
        laidOut(list).scrollBy(0, 100_000);
        await("the next page", () -> list.getAdapter().getItemCount() == expected && list.getAdapter().getItemViewType(expected - 1) == 0);
    }

    @Test
    public void postsLoadInPagesOf18AndOpenTheirViewers() {
        signIn("1001", "alice");
        PostActivity posts = Robolectric.buildActivity(PostActivity.class, of("bob", "1002")).setup().get();
        RecyclerView list = firstPage(posts);
        // The first page holds 18 items and the next brings it to 24; a second scroll adds
        // nothing, so 24 is all of bob's posts.
        assertEquals(18, list.getAdapter().getItemCount());
        scrollToEnd(list, 24);
        laidOut(list).scrollBy(0, 100_000);
        assertEquals(24, list.getAdapter().getItemCount());

        laidOut(list).scrollToPosition(0);
        // Position 0 is a photo, which opens ImageViewActivity with caption and id; position 1 is
        // a video, which opens VideoActivity with its URL.
        row(list, 0).findViewById(R.id.img_story).performClick();
        Intent photo = nextStarted();
        assertEquals(ImageViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("Sunset at the lake", photo.getStringExtra("caption"));
        assertEquals("4001", photo.getStringExtra("id"));
        row(list, 1).findViewById(R.id.img_story).performClick();
        Intent video = nextStarted();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://i.instagram.com/media/4002.mp4", video.getStringExtra("url"));
        // Position 2 is an album, marked by the multi icon; its viewer starts on page 1 of 3 and
        // saves the album's first item as bob4031.jpg.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.img_multi).getVisibility());
        row(list, 2).findViewById(R.id.img_story).performClick();
        Intent album = nextStarted();
        assertTrue(album.getBooleanExtra("hasMoreMedia", false));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, album).setup().get();
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.txt_page_number)).getText().toString());
        viewer.findViewById(R.id.txt_download).performClick();
        assertTrue(downloads().get(0).endsWith("/Download/StorySaver/bob4031.jpg"));
    }

    @Test
    public void userWithoutPostsSaysSo() {
        signIn("1001", "alice");
        PostActivity posts = Robolectric.buildActivity(PostActivity.class, of("erin", "1005")).setup().get();
        firstPage(posts);
        // Erin has no posts, so firstPage returns on the visible no-media text rather than on an
        // adapter.
        assertEquals("No Post Found", ((TextView) posts.findViewById(R.id.txt_nomedia)).getText().toString());
    }

    @Test
    public void igtvLoadsInPagesOf10AndOpensVideosAsIgtv() {
        signIn("1001", "alice");
        IGTVActivity igtv = Robolectric.buildActivity(IGTVActivity.class, of("bob", "1002")).setup().get();
        RecyclerView list = firstPage(igtv);
        // The first IGTV page holds 10 items and the next brings the total to 13, with each row
        // showing its title in time_ago.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Lake tour", ((TextView) row(list, 0).findViewById(R.id.time_ago)).getText().toString());
        scrollToEnd(list, 13);

        laidOut(list).scrollToPosition(0);
        row(list, 0).findViewById(R.id.img_story).performClick();
        Intent video = nextStarted();
        // IGTV videos carry type igtv and the item id.
        assertEquals("igtv", video.getStringExtra("type"));
        assertEquals("4901", video.getStringExtra("id"));
    }

    @Test
    public void aFailedNextPageLetsTheNextScrollPageAgain() throws Exception {
        signIn("1001", "alice");
        PostActivity posts = Robolectric.buildActivity(PostActivity.class, of("bob", "1002")).setup().get();
        RecyclerView postList = firstPage(posts);
        IGTVActivity igtv = Robolectric.buildActivity(IGTVActivity.class, of("bob", "1002")).setup().get();
        RecyclerView igtvList = firstPage(igtv);
        // stopServer only stops a server this class started; while it is down, the next-page
        // requests of both lists fail and the counts must stay at 18 and 10.
        stopServer();
        laidOut(postList).scrollBy(0, 100_000);
        laidOut(igtvList).scrollBy(0, 100_000);
        await("the failed pages", () -> postList.getAdapter().getItemCount() == 18 && igtvList.getAdapter().getItemCount() == 10);
        // After the restart, scrolling up and then to the end again must load the page once more,
        // so a failed page must not stop later paging.
        startServer();
        laidOut(postList).scrollBy(0, -1_000);
        laidOut(igtvList).scrollBy(0, -1_000);
        scrollToEnd(postList, 24);
        scrollToEnd(igtvList, 13);
    }

    /**
     * Creates an empty file in Download/StorySaver of this test's external storage with the given
     * modified time; the asserts fail the test if the file already exists or the time cannot be
     * set.
     */
    private static File saved(String name, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/StorySaver/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Test
    public void downloadsListNewestFirstAndOpenInTheSavedViewer() throws Exception {
        File older = saved("bob2001.jpg", 1_000_000L);
        File newer = saved("bob2002.mp4", 2_000_000L);
        // notes.txt is the newest file but is not listed, so only the jpg and mp4 count, ordered
        // newest first by modified time.
        saved("notes.txt", 3_000_000L);
        SavedActivity activity = Robolectric.buildActivity(SavedActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_igtvpost);
        await("the downloads", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // imageList is a static field, so it holds the paths of the latest load.
        assertEquals(newer.getAbsolutePath(), SavedActivity.imageList.get(0));
        assertEquals(older.getAbsolutePath(), SavedActivity.imageList.get(1));

        // Tapping row 1, the older jpg, passes its position to SavedViewPager, which opens on that
        // page; image pages read their path from picurl and video pages from vidurl.
        row(list, 1).findViewById(R.id.img_story).performClick();
        Intent open = nextStarted();
        assertEquals(1, open.getIntExtra("position", -1));
        SavedViewPager pager = Robolectric.buildActivity(SavedViewPager.class, open).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem());
        List<Fragment> pages = pager.getSupportFragmentManager().getFragments();
        assertTrue(pages.stream().anyMatch(f -> f instanceof ImageFragment && older.getAbsolutePath().equals(f.getArguments().getString("picurl"))));
        assertTrue(pages.stream().anyMatch(f -> f instanceof VideoFragment && newer.getAbsolutePath().equals(f.getArguments().getString("vidurl"))));
    }

    /**
     * Adds an ImageFragment for the path to the host's content view and commits at once, so its
     * load has started before returning.
     */
    private static ImageFragment picture(FragmentActivity host, String path) {
        ImageFragment page = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("picurl", path);
        page.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void aPictureThatFailsToLoadSaysSoUnlessItsPageIsGone() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The first page is removed before its load fails, so only the attached page may toast,
        // and exactly one toast is expected.
        ImageFragment gone = picture(host, "/missing/gone.jpg");
        host.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        picture(host, "/missing/shown.jpg");
        await("the message", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("Problem Occured While Fetching Photo, Go Back And Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noDownloadsSaysSo() {
        // An empty StorySaver folder still gets an adapter and shows the No Downloads text,
        // leaving imageList empty.
        SavedActivity activity = Robolectric.buildActivity(SavedActivity.class).setup().get();
        await("the empty list", () -> ((RecyclerView) activity.findViewById(R.id.recycler_view_igtvpost)).getAdapter() != null);
        assertEquals("No Downloads", ((TextView) activity.findViewById(R.id.txt_nomedia)).getText().toString());
        assertFalse(SavedActivity.imageList.size() > 0);
    }
}
