/*
 * Drives the login, web sign-in and accounts screens through Robolectric and checks three things:
 * which activity each action starts, what lands in preferences, and what lands in the accounts
 * table. Each test builds its activities fresh and reads started intents one at a time from the
 * application shadow. It relies on the base class to have reset the database singleton, the
 * session fields and the counters, and to have started the local server. Results that arrive
 * later, such as an account row filled in after sign-in or a list adapter set after setup, are
 * waited for with await, which idles the main looper.
 */
package inst.savestoryig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.InflateException;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen, the web sign-in and the accounts screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountsTest extends StandIn {
    /**
     * Started activities are recorded on this application's shadow, so nextStarted reads them here
     * rather than from each activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest activity start not yet read and returns null when none is pending, which the
     * tests use to prove that nothing was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loginScreenOpensBothSignInsAndTheDownloaderAndLeavesHomeWithoutAccounts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_login).performClick();
        // Both sign-in links start the same activity; only the type extra differs, instagram for
        // one and fb for the other.
        Intent intent = nextStarted();
        assertEquals(loginWithFb.class.getName(), intent.getComponent().getClassName());
        assertEquals("instagram", intent.getStringExtra("type"));
        login.findViewById(R.id.txt_login_fb).performClick();
        assertEquals("fb", nextStarted().getStringExtra("type"));
        login.findViewById(R.id.txt_downloader).performClick();
        assertEquals(PhotoDownload.class.getName(), nextStarted().getComponent().getClassName());

        // With no account stored, back sends the user to the home screen instead of returning to
        // an earlier screen.
        login.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(login.isFinishing());
    }

    @Test
    public void backFromLoginWithASavedAccountJustGoesBack() throws Exception {
        // A single stored account, even one holding only a uid, is enough for back to just finish
        // without starting anything, unlike the previous test where the home intent is started.
        ContentValues values = new ContentValues();
        values.put("uid", "1002");
        db().insertDataAccounts(values);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertNull(nextStarted());
    }

    /**
     * Builds the sign-in activity through create, start and resume with the given type extra, as
     * the login screen's links would.
     */
    private loginWithFb signInPage(String type) {
        return Robolectric.buildActivity(loginWithFb.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * Calls the page's WebViewClient directly, as if the page had navigated to the site root, so
     * each call lets the page react to whatever cookies are set at that moment.
     */
    private static void navigate(loginWithFb page) {
        WebView webView = page.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.instagram.com/");
    }

    @Test
    public void signInPageWithoutAWebViewSaysSoAndCloses() {
        // The controller is kept unbuilt so that a layout factory can be set before setup inflates
        // the layout.
        ActivityController<loginWithFb> page = Robolectric.buildActivity(loginWithFb.class, new Intent().putExtra("type", "instagram"));
        // Every WebView in the layout fails to inflate, as on a device without one; other views
        // fall through to normal inflation because the factory returns null.
        page.get().getLayoutInflater().setFactory((name, context, attrs) -> {
            if (name.endsWith("WebView")) throw new InflateException("no WebView installed");
            return null;
        });
        page.setup();
        assertTrue(page.get().isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error(Webview Not Installed)"));
        // Runs the rest of the lifecycle on the finished activity.
        page.destroy();
    }

    @Test
    public void webSignInStoresTheSessionSavesTheAccountAndOpensMain() throws Exception {
        loginWithFb page = signInPage("instagram");
        WebView webView = page.findViewById(R.id.webView);
        // The instagram type loads the login page first; the fb type loads the site root instead,
        // as checked further down.
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(webView).getLastLoadedUrl());

        // With only the user id cookie, navigation leaves the page open and starts nothing, so a
        // session cookie is needed as well.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "ds_user_id=1001");
        navigate(page);
        assertFalse(page.isFinishing());
        assertNull(nextStarted());

        // Once both cookies exist, the page stores them as the userid and sessionid preferences,
        // finishes and starts MainActivity.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=sess-alice");
        navigate(page);
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1001", ExtraHelper.getStringPref(app, "userid"));
        assertEquals("sess-alice", ExtraHelper.getStringPref(app, "sessionid"));
        // Neither the username nor the name is in the cookies, so the row only matches after they
        // arrive; await keeps idling the main looper until exactly one row matches.
        await("the account's name", () -> safeCount("select * from accounts where uid = ? and username = ? and name = ?",
                "1001", "alice", "Alice Smith") == 1);

        // Signing in again as the same uid must not add a second row, so the table still holds one
        // account.
        loginWithFb again = signInPage("fb");
        assertEquals("https://www.instagram.com/", shadowOf((WebView) again.findViewById(R.id.webView)).getLastLoadedUrl());
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "ds_user_id=1001");
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "sessionid=sess-alice");
        navigate(again);
        assertEquals(1, count("select * from accounts"));
    }

    /**
     * Wraps count for use inside a BooleanSupplier lambda, which cannot throw checked exceptions;
     * any database failure fails the test instead.
     */
    private static int safeCount(String sql, String... args) {
        try {
            return count(sql, args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stores a complete account row whose session is always sess- followed by the username,
     * matching what signIn sets, so switching to this account gives a predictable session.
     */
    private void addAccount(String uid, String name, String username) throws Exception {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("name", name);
        values.put("username", username);
        values.put("sessionid", "sess-" + username);
        values.put("dp", "https://i.instagram.com/media/dp_" + uid + ".jpg");
        db().insertDataAccounts(values);
    }

    /**
     * Opens the accounts screen, waits until its list has an adapter and lays it out at 480 by 800
     * so rows get view holders; measure(0, 0) passes an unspecified spec in both directions.
     */
    private AccountsActivity accounts() {
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.account_list);
        await("the accounts", () -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not bound, so callers lay the
     * list out first, as accounts does.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.account_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void accountsListSwitchesToAnotherAccountAndAddsOne() throws Exception {
        addAccount("1001", "Alice Smith", "alice");
        addAccount("1002", "Bob Jones", "bob");
        signIn("1001", "alice");
        AccountsActivity activity = accounts();
        // Rows follow insertion order, with alice first and bob second, and the radio is checked
        // only for the signed-in account.
        assertEquals("Alice Smith", ((TextView) row(activity, 0).findViewById(R.id.fname)).getText().toString());
        assertTrue(((RadioButton) row(activity, 0).findViewById(R.id.radio)).isChecked());
        assertFalse(((RadioButton) row(activity, 1).findViewById(R.id.radio)).isChecked());

        // Tapping another account switches userid and the session held by InstaExtraHelper, then
        // starts MainActivity and closes the list.
        row(activity, 1).performClick();
        assertEquals("1002", ExtraHelper.getStringPref(app, "userid"));
        assertEquals("sess-bob", InstaExtraHelper.getSessionid());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Bob is now active and still sits at position 1, so tapping him just closes the screen
        // without starting anything.
        AccountsActivity second = accounts();
        row(second, 1).performClick();
        assertTrue(second.isFinishing());
        assertNull(nextStarted());

        AccountsActivity third = accounts();
        // The add action leads back to the login screen so that one more account can be signed in.
        third.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Taps the row's remove icon and confirms the dialog, then idles the main looper so the work
     * queued by the confirm click has run before the caller asserts.
     */
    private void remove(Activity activity, int position) {
        row(activity, position).findViewById(R.id.img_remove).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void removingAnAccountActivatesTheFirstLeftAndTheLastLeadsToLogin() throws Exception {
        addAccount("1001", "Alice Smith", "alice");
        addAccount("1002", "Bob Jones", "bob");
        signIn("1001", "alice");
        // Removing the active account, alice, makes the first remaining account, bob, active and
        // reopens MainActivity.
        remove(accounts(), 0);
        assertEquals(0, count("select * from accounts where username = ?", "alice"));
        assertEquals("1002", ExtraHelper.getStringPref(app, "userid"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Removing the last account clears userid to an empty string and sends the user to the
        // login screen.
        remove(accounts(), 0);
        assertEquals(0, count("select * from accounts"));
        assertEquals("", ExtraHelper.getStringPref(app, "userid"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
