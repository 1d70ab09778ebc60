/*
 * Supplies the shared setup of the app tests: it runs a local Python server as a child process and
 * resets the app's static state before each test. It also offers helpers for signing in, querying
 * the database, reading DownloadManager requests, laying out lists and waiting for results that
 * arrive later. The server is started lazily in resetAppState and stopped once per class by
 * stopServer. When the script reports in use, startServer leaves the field null, so stopServer
 * then does nothing. await lets answers posted to the main thread arrive, because it keeps idling
 * the main looper while it polls.
 */
package inst.savestoryig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that reach Instagram's stand-in (stubs/server.py): it starts the server for
 * a test class (or uses one already listening) and stops it after, signs in as a stand-in user and
 * waits for network answers by idling the main looper.
 */
public abstract class StandIn {
    /**
     * The child process this class started, or null when none was started or it has been stopped;
     * resetAppState uses null to decide whether to start one.
     */
    private static Process server;

    public static void startServer() throws Exception {
        // Stderr is merged into stdout, so the first line read is the script's status line
        // whichever stream it wrote to.
        Process process = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        // An in-use report means another server is already answering, so nothing is recorded and
        // stopServer will leave it running.
        if (line != null && line.contains("in use")) {
            return;
        }
        // Any other first line, or end of output, means start-up failed, and the message carries
        // that line.
        if (line == null || !line.contains("ready")) {
            throw new IllegalStateException("stand-in did not start: " + line);
        }
        server = process;
        // Keeps draining the server's output to stderr, so the output pipe never fills and blocks
        // the server; the daemon flag lets the JVM exit while this thread still reads.
        Thread log = new Thread(() -> {
            try {
                for (String l; (l = out.readLine()) != null; ) System.err.println(l);
            } catch (Exception ignored) { }
        });
        log.setDaemon(true);
        log.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server == null) return;
        // Closing the child's stdin ends its input; the wait is bounded to ten seconds, and the
        // field is cleared either way so that the next test starts a new server.
        server.getOutputStream().close();
        server.waitFor(10, TimeUnit.SECONDS);
        server = null;
    }

    @Before
    public void resetAppState() throws Exception {
        // The first test of a class starts the server, and so does the test after one that
        // stopped it and failed before starting it again.
        if (server == null) startServer();
        // Clearing the DBHelper singleton makes the next db() build a helper for this test's
        // application instead of reusing one from an earlier test.
        Field helper = DBHelper.class.getDeclaredField("mInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        // FileProvider keeps its roots across tests, and each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Session fields and ad counters are static, so they are reset to signed-out and zero
        // before each test.
        InstaExtraHelper.setDs_user_id("");
        InstaExtraHelper.setSessionId("");
        ExtraHelper.adCounterAll = 0;
        ExtraHelper.adCounterOpenImageVideo = 0;
        ExtraHelper.adCounterDownloader = 0;
        ExtraHelper.isAdOpened = false;
        ExtraHelper.isAdOpenedDownloader = false;
    }

    @After
    public void tearDownGlide() {
        // Glide keeps a process-wide instance, and tearing it down after each test stops its state
        // from carrying over.
        Glide.tearDown();
    }

    /** Signs in as the stand-in user pk (session "sess-" + username), as a stored account does. */
    public static void signIn(String pk, String username) {
        // Sets both the stored preferences and the in-memory fields, so screens reading either
        // source see the same account.
        ExtraHelper.setStringPref(RuntimeEnvironment.getApplication(), pk, "userid");
        ExtraHelper.setStringPref(RuntimeEnvironment.getApplication(), "sess-" + username, "sessionid");
        InstaExtraHelper.setDs_user_id(pk);
        InstaExtraHelper.setSessionId("sess-" + username);
    }

    /** The database of this test's app, with its asset copied in. */
    public static DBHelper db() throws Exception {
        // createDataBase runs on every call, so count works even in a test that never inserted a
        // row.
        DBHelper dbHelper = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        dbHelper.createDataBase();
        return dbHelper;
    }

    /** The number of rows that a parameterised query finds. */
    public static int count(String sql, String... args) throws Exception {
        // The cursor is closed by try-with-resources once its row count is read.
        try (android.database.Cursor cursor = db().getReadableDatabase().rawQuery(sql, args)) {
            return cursor.getCount();
        }
    }

    /** The paths that DownloadManager was asked to download to, in order. */
    public static List<String> downloads() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        List<String> paths = new ArrayList<>();
        // Request ids are probed from 0 upward, skipping ids with no request, until as many paths
        // are found as the shadow recorded; with ids 0 and 1 the loop ends after id 1.
        for (long id = 0; paths.size() < shadow.getRequestCount(); id++) {
            DownloadManager.Request request = shadow.getRequest(id);
            // The destination URI's path is passed through File, so callers can compare it with
            // endsWith.
            if (request != null) paths.add(new File(shadowOf(request).getDestination().getPath()).getPath());
        }
        return paths;
    }

    /** Lays a list out at phone size, so that its rows are bound. */
    public static RecyclerView laidOut(RecyclerView list) {
        // EXACTLY specs fix the list at 480 by 800 pixels, so rows inside that area get view
        // holders; the list is returned for chaining.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The view of the row at position of a laid-out list. */
    public static View row(RecyclerView list, int position) {
        // Only rows inside the laid-out area have a view holder, so callers scroll to a row before
        // reading it.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Idles the main looper until condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        // A condition that already holds returns at once without idling; otherwise each pass
        // checks the ten-second deadline, idles the main looper, then sleeps 20 ms so background
        // threads can post before the next check.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
