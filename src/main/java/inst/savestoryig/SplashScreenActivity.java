/*
 * Shows the splash layout, asks for storage permission when needed, then either shows an update
 * prompt or waits and opens the main or login screen. Every decision reads values stored through
 * ExtraHelper.getStringPref: "update_type", "version", "msg", "package_name", "userid" and
 * "sessionid". checkIfUserLogin does the routing and is called from the delayed runnable, from the
 * permission result and from the optional update prompt's back handling. After the user grants
 * permission, routing runs at once, with no update check and no delay.
 */
package inst.savestoryig;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before routing; 2000 keeps the splash up for two seconds.
     */
    private static int SPLASH_TIME_OUT = 2000;
    /**
     * Request code that ties the permission request below to onRequestPermissionsResult, which
     * ignores any other code.
     */
    public static int REQUEST_HOME_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        // The request is made only when both checks fail; if either permission is already granted,
        // the flow goes straight to the update check.
        if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(SplashScreenActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    REQUEST_HOME_PAGE);
        } else {
            // The stored version is compared with the literal "1.47" below; an equal value skips
            // the prompt.
            String appVersion = ExtraHelper.getStringPref(this, "version");
            // The prompt needs "update_type" to be "update" or "mustupdate" and the stored
            // "version" to differ from "1.47". Any other type goes on to routing after the delay.
            if (ExtraHelper.getStringPref(this, "update_type").matches("(must)?update") && !appVersion.equals("1.47")) {
                // "update" passes true, so back continues to routing; "mustupdate" passes false,
                // so back closes the splash and nothing else opens.
                if (ExtraHelper.getStringPref(this, "update_type").equals("update")) {
                    showUpdatePopup(this, true);
                } else if (ExtraHelper.getStringPref(this, "update_type").equals("mustupdate")) {
                    showUpdatePopup(this, false);
                }
            } else {
                // A Handler built without a Looper binds to the current thread's looper, here the
                // main thread, so run() executes on the UI thread.
                new Handler().postDelayed(new Runnable() {

                    /*
                     * Showing splash screen with a timer.
                     */

                    @Override
                    public void run() {
                        // Back during the delay closes the splash; routing then stays undone.
                        if (!isFinishing()) checkIfUserLogin();
                    }
                }, SPLASH_TIME_OUT);
            }
        }
    }

    /**
     * A non-empty stored "userid" counts as logged in; the id and session id are copied into
     * InstaExtraHelper before MainActivity is started.
     */
    private void checkIfUserLogin() {
        if (!ExtraHelper.getStringPref(this, "userid").equals("")) {
            InstaExtraHelper.setDs_user_id(ExtraHelper.getStringPref(this, "userid"));
            InstaExtraHelper.setSessionId(ExtraHelper.getStringPref(this, "sessionid"));
            Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
            // finish() comes before startActivity so the splash leaves the back stack; the
            // activity is still alive for the start and transition calls that follow.
            finish();
            startActivity(i);
            // Must follow startActivity to replace the default transition with the left slide.
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        } else {
            Intent i = new Intent(SplashScreenActivity.this, LoginActivity.class);
            finish();
            startActivity(i);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (requestCode == REQUEST_HOME_PAGE) {
                // Indices 0 and 1 follow the order of the requested array, and both must be
                // granted. An empty result from a cancelled request throws and lands in the catch,
                // which shows a toast and closes the splash as a refusal does.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    checkIfUserLogin();
                } else {
                    ExtraHelper.showToast(this, "Please allow permission to enjoy this app", Toast.LENGTH_LONG);
                    finish();
                }
            }
        } catch (Exception e) {
            ExtraHelper.showToast(this, "Please allow permission to enjoy this app, try later or restart app", Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * setCancelable decides what back does on the prompt: true routes on to login or main, false
     * closes the splash.
     */
    public void showUpdatePopup(final Context mContext, boolean setCancelable) {
        AlertDialog.Builder builder;
        // On API 21 and later the Material alert theme is used; older devices get the builder's
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        {
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(ExtraHelper.getStringPref(this, "msg"))
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Update opens the store for the package stored under "package_name",
                            // then closes the splash, so no routing happens on this path.
                            openApp(ExtraHelper.getStringPref(mContext, "package_name"));
                            dialog.dismiss();
                            finish();
                        }
                    });
            final AlertDialog alertDialog = builder.create();
            // A non-cancelable dialog does not turn back into a cancel; back is handled by the key
            // listener below instead.
            alertDialog.setCancelable(false);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (setCancelable)
                        checkIfUserLogin();
                    else
                        finish();
                }
            });
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back dismisses the prompt first, then routes or closes the splash according
                    // to setCancelable.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        alertDialog.dismiss();
                        if (setCancelable) {

                            checkIfUserLogin();
                        } else {
                            finish();
                        }
                    }
                    // Only back is consumed; other keys keep the dialog's default handling, so the
                    // Update button can be reached and pressed by key.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            alertDialog.show();
        }

    }

    /**
     * Tries the market: URI, which a store app handles; when nothing resolves it,
     * ActivityNotFoundException falls back to the store's web page for the same package id.
     */
    private void openApp(String appPackageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the history once left, and MULTIPLE_TASK
            // with NEW_DOCUMENT opens it as a separate task; the fallback intent carries no flags.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
