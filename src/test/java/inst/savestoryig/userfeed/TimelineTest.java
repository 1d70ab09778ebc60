/*
 * Robolectric tests of the signed-in timeline in UserFeedAcitivity, which FeedAdapter fills page
 * by page from the test server. Helpers scroll the list so a row is bound before it is read, and
 * scroll to the end to ask for the next page. The tests check page sizes and the loading footer,
 * and the retry after a failed page and the pull-to-refresh. They also check how album pages and
 * rebinding affect video players, counted by their playback threads, and the download, share,
 * repost, copy and open-author actions on posts.
 */
package inst.savestoryig.userfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import inst.savestoryig.InstaExtraHelper;
import inst.savestoryig.R;
import inst.savestoryig.StandIn;
import inst.savestoryig.StoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The signed-in user's timeline (alice follows bob, carol, dave and erin).
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest extends StandIn {
    /**
     * Started activities are read from this application's shadow, and the clipboard is taken from
     * it too.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private RecyclerView timeline() {
        // The activity is built with no extras. Which account the feed belongs to comes only from
        // the preferences each test signs in with.
        UserFeedAcitivity activity = Robolectric.buildActivity(UserFeedAcitivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.userListRecyclerView);
        await("the first page", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static View at(RecyclerView list, int position) {
        // Scrolling first makes the list bind a holder at that position, since rows off screen
        // have no view to read.
        laidOut(list).scrollToPosition(position);
        return row(list, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void scrollToEnd(RecyclerView list) {
        // The list scrolls to the last item and then far past it, so that the last item is reached
        // and the adapter's next-page load starts.
        laidOut(list).scrollToPosition(list.getAdapter().getItemCount() - 1);
        laidOut(list).scrollBy(0, 100_000);
    }

    @Test
    public void feedShowsPicturesVideosAndAlbumsInPagesOf12() {
        signIn("1001", "alice");
        RecyclerView list = timeline();
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // The first page holds 12 posts plus the loading footer, so the count is 13.
        assertEquals(13, adapter.getItemCount());
        assertTrue(adapter.isLoadingAdded());

        View newest = at(list, 0);
        assertEquals("dave", text(newest, R.id.tv_item_feed_username));
        assertEquals("Hello", text(newest, R.id.expandable_text));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.img_item_feed_media).getVisibility());
        // A post that is not liked shows the ic_like_no drawable.
        assertEquals(R.drawable.ic_like_no, shadowOf(((android.widget.ImageView) newest.findViewById(R.id.img_item_feed_like)).getDrawable()).getCreatedFromResId());

        View video = at(list, 3);
        assertEquals("Skating", text(video, R.id.expandable_text));
        PlayerView player = video.findViewById(R.id.playerView);
        assertEquals(View.VISIBLE, player.getVisibility());
        // The video post's row gets its own player, loaded with the post's mp4 url.
        assertEquals("https://i.instagram.com/media/4002.mp4",
                player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        View album = at(list, 4);
        // The album index is one-based and starts at the first of three pages.
        assertEquals("1/3", text(album, R.id.tv_item_feed_index));
        assertEquals(View.VISIBLE, album.findViewById(R.id.vp_item_feed_media).getVisibility());
        assertEquals(View.GONE, at(list, 5).findViewById(R.id.txtCopy).getVisibility());

        scrollToEnd(list);
        // The second page adds 12 posts to make 24 plus the footer, or 25. The last page adds two
        // more and removes the footer, leaving 26 posts with no loading row.
        await("the second page", () -> adapter.getItemCount() == 25);
        scrollToEnd(list);
        await("the last page", () -> adapter.getItemCount() == 26 && !adapter.isLoadingAdded());
        scrollToEnd(list);
        // Scrolling once the last page is in loads nothing more, so the count stays 26.
        assertEquals(26, adapter.getItemCount());
    }

    @Test
    public void failedPageShowsRetryWhichAsksAgainAndRefreshAsksAtTheCursor() throws Exception {
        // An unknown account name makes the first page fail. The list then holds only the footer,
        // showing its error layout.
        signIn("1001", "wrong");
        RecyclerView list = timeline();
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        View footer = at(list, 0);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loadmore_errorlayout).getVisibility());

        // Giving alice's session before the retry lets the same request succeed, which yields the
        // 13-item first page.
        InstaExtraHelper.setSessionId("sess-alice");
        footer.findViewById(R.id.loadmore_retry).performClick();
        await("the retried page", () -> adapter.getItemCount() == 13);

        SwipeRefreshLayout swipe = ((View) list.getParent()).findViewById(R.id.swiperefresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, with no swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After refresh the spinner is off, and the list grows to 25. The request went out at the
        // current cursor, so the next page was appended and the list was not reloaded from the
        // start.
        assertFalse(swipe.isRefreshing());
        await("the page at the cursor", () -> adapter.getItemCount() == 25);
    }

    /** The players alive now: each has its own playback thread until it is released. */
    private static long players() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    @Test
    public void albumPausesTheVideoLeftAndRowsReleaseTheirPlayers() {
        signIn("1001", "alice");
        // The count of players taken before the screen opens is the baseline that the destroyed
        // screen must return to.
        long none = players();
        ActivityController<UserFeedAcitivity> screen = Robolectric.buildActivity(UserFeedAcitivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.userListRecyclerView);
        await("the first page", () -> list.getAdapter().getItemCount() > 0);

        ViewPager album = at(list, 4).findViewById(R.id.vp_item_feed_media);
        album.setCurrentItem(1, false);
        Player video = null;
        // Only a page that has been created holds a player. The last non-null player found among
        // the pager's children is taken as the album's video.
        for (int i = 0; i < album.getChildCount(); i++) {
            Player player = ((PlayerView) album.getChildAt(i).findViewById(R.id.playerView)).getPlayer();
            if (player != null) video = player;
        }
        video.setPlayWhenReady(true);
        // Moving the album off the video page must set playWhenReady to false.
        album.setCurrentItem(2, false);
        assertFalse(video.getPlayWhenReady());

        at(list, 3);
        long shown = players();
        // Rebinding the video row at position 3 gives it a new player. The thread count must drop
        // back to the count before the rebind, which shows the old player was released.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(3), 3);
        await("the rebound row's old player released", () -> players() == shown);

        screen.pause().stop().destroy();
        // Destroying the screen must release every row's player, bringing the thread count back to
        // the baseline.
        await("every player released", () -> players() == none);
    }

    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/StorySaver/" + name);
    }

    @Test
    public void postsDownloadShareRepostCopyAndOpenTheAuthor() throws Exception {
        signIn("1001", "alice");
        RecyclerView list = timeline();
        assertTrue(saved("").mkdirs());
        // The album's first item, bob4031.jpg, already exists, so downloading the album enqueues
        // only its other two items: bob4032.mp4 and bob4033.jpg, in that order.
        assertTrue(saved("bob4031.jpg").createNewFile());
        at(list, 4).findViewById(R.id.img_download).performClick();
        assertEquals(2, downloads().size());
        assertTrue(downloads().get(0).endsWith("/Download/StorySaver/bob4032.mp4"));
        assertTrue(downloads().get(1).endsWith("/Download/StorySaver/bob4033.jpg"));

        // A holder swiped to the album's third page and bound again starts on its first page.
        ((ViewPager) at(list, 4).findViewById(R.id.vp_item_feed_media)).setCurrentItem(2, false);
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(4), 4);
        // Sharing after the rebind uses the album's first page, bob4031.jpg, not the third page
        // swiped to before.
        at(list, 4).findViewById(R.id.img_share).performClick();
        Intent page = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(page.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/bob4031.jpg"));

        // The newest post is dave's 4601. Its file must exist before share can build a content URI
        // for it.
        assertTrue(saved("dave4601.jpg").createNewFile());
        at(list, 0).findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("content://inst.savestoryig.provider/external_files/Download/StorySaver/dave4601.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        at(list, 0).findViewById(R.id.img_zf).performClick();
        Intent repost = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", repost.getPackage());

        at(list, 0).findViewById(R.id.txtCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the post's caption, Hello, on the clipboard.
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        at(list, 0).findViewById(R.id.lin_item_feed_user).performClick();
        Intent story = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        // Tapping the author opens that user's stories with the author's userid, here dave's 1004.
        assertEquals("1004", story.getStringExtra("userid"));
    }
}
