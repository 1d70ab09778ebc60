/*
 * Starts the app the way the launcher does, under Robolectric, and reports the screen it ends on.
 * It can first store a userid and sessionid as preferences. If the splash asks for storage
 * permission, it grants both storage permissions and answers the request. It then follows each
 * activity the current one starts, for up to ten hops. After about three more seconds of real
 * time, it prints the visible view tree of the last activity and draws that activity's decor view
 * to target/start-screen.png.
 */
package inst.savestoryig;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the app as Android does and prints the screen it reaches.
 * -Dstart.userid and -Dstart.sessionid store a signed-in account first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandIn {

    @Test
    public void start() throws Exception {
        String userid = System.getProperty("start.userid");
        // When start.userid is absent, no preference is written and the app starts signed out.
        // When it is present, sessionid is written too, even if start.sessionid was not given.
        if (userid != null) {
            ExtraHelper.setStringPref(RuntimeEnvironment.getApplication(), userid, "userid");
            ExtraHelper.setStringPref(RuntimeEnvironment.getApplication(), System.getProperty("start.sessionid", ""), "sessionid");
        }
        Activity current = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The permission is only answered when the splash requested one. The shadow grant comes
        // first, so any permission check the activity makes inside its callback already sees both
        // permissions granted.
        if (shadowOf(current).getLastRequestedPermission() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
            current.onRequestPermissionsResult(SplashScreenActivity.REQUEST_HOME_PAGE, storage,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        // The cap of ten hops ends the walk even if activities keep starting one another.
        for (int step = 0; step < 10; step++) {
            // Advancing the main looper by three seconds runs callbacks that were posted with
            // delays, such as a splash timer, before the next started activity is read.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent with no component, such as a chooser or a view action, is not an activity
            // of this app. It is skipped, and it still uses up one of the ten steps.
            if (next != null && next.getComponent() == null) continue;
            if (next == null) break;
            // A started class that is not an Activity makes asSubclass throw, which ends the run.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
        }
        // This loop waits in real time rather than on the looper clock. Replies produced on
        // background threads can reach the main looper while it is idled every 50 ms.
        long settle = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settle) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("Screen: " + current.getClass().getName());
        print(current.getWindow().getDecorView(), "  ");
        View root = current.getWindow().getDecorView();
        // A decor view that was never laid out has zero size. createBitmap would reject that size,
        // so no picture is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start-screen.png");
        }
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are left out together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // A view id with no resource entry throws NotFoundException, which leaves the id
                // part empty instead of failing the print.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces to the indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
