/*
 * Lets the user paste or share a post link, strips its query, looks up the post's media through
 * Retrofit and hands each photo or video URL to the system DownloadManager under an app-named
 * folder in Downloads. onCreate registers the completion receiver, binds views in init, attaches
 * the tap handlers in setClickEvent and loads both ads; onDestroy unregisters the receiver, so
 * those two calls must stay paired. The download tap runs the link checks, then
 * getUrlWithoutParameters, then getUsersInfo, whose callback paces ads through the shared
 * ExtraHelper counter and flag before it enqueues downloads and fills the caption card. A switch
 * starts or stops a background service and stores that choice in the "service" preference.
 */
package inst.savestoryig;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import inst.savestoryig.fragments.SavedActivity;
import inst.savestoryig.igtv.Edge_;
import inst.savestoryig.model.DisplayResource;
import inst.savestoryig.model.Edge;
import inst.savestoryig.model.EdgeSidecarToChildren;
import inst.savestoryig.model.ResponseModel;
import inst.savestoryig.model.ShortcodeMedia;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PhotoDownload extends AppCompatActivity {

    EditText edtLink;
    TextView txtDownload;
    TextView txtPaste;
    TextView txtHowUse;
    /**
     * Last trimmed text read from edtLink by the download tap; pasteData and init declare their
     * own local variables with this name, so they never change this field.
     */
    String link;

    SwitchCompat switchCompat;
    /**
     * Built once in init and reused for every start and stop, so the switch and the close extra
     * both act on the same service intent.
     */
    public Intent mainService;

    ImageView imgThumb;
    TextView txtCaption,txtCopy;
    /**
     * Holds a video URL only while one startDownload call is made, and is set back to an empty
     * string right after each one.
     */
    private String videoUrl;

    /**
     * A new dialog is created for each lookup in getUsersInfo; both callbacks and onDestroy
     * dismiss it only if it is still showing.
     */
    private ProgressDialog dialogbox;
    RelativeLayout relThumb;
    /**
     * Same short-lived use as videoUrl, for the photo source picked from the display resources.
     */
    private String photoUrl;
    InterstitialAd mInterstitialAd;
    ImageView imgVideo;
    private AdView adView;
    CardView cardCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_download);
        // Registered first so that every completion broadcast delivered while this activity lives
        // reaches onComplete; onDestroy unregisters it.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        // init must run before setClickEvent, because the listeners are attached to views that
        // init looks up, and loadAd needs the layout set above to find its container.
        init();
        setClickEvent();
        loadAd();
        loadFullAd();


    }

    private void setClickEvent() {
        txtDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus is null when no view has focus, hence the check before hiding
                // the keyboard.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                link = edtLink.getText().toString().trim();

                // Checks run in order: network, then non-empty, then a plain substring test, so
                // text with words before the link still passes here and reaches URI parsing, where
                // a failure yields an empty string.
                if (ExtraHelper.isNetwork(PhotoDownload.this)) {
                    if (!link.equals("")) {

                        if (link.contains("http")) {

                            String url = getUrlWithoutParameters(link);
                            // The field is cleared only after the cleaned URL has been captured,
                            // so a retry needs the link entered again.
                            edtLink.getText().clear();

                            getUsersInfo(url);

                        } else {
                            edtLink.setError("This link is not valid for download");

                        }

                    } else {
                        edtLink.setError("Please enter the link");

                    }
                } else {

                    Toast.makeText(PhotoDownload.this, "Internet is not working, Make sure"+" that you have active internet connection", Toast.LENGTH_LONG).show();

                }
            }
        });

        txtPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pasteData();

            }
        });

        txtHowUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                howTodownload();

            }
        });

        txtCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever the caption view shows, which is the caption from the last
                // lookup that reached the caption step, or the layout's starting text.
                ClipData clip = ClipData.newPlainText("Caption",txtCaption.getText().toString() );
                clipboard.setPrimaryClip(clip);
                Toast.makeText(PhotoDownload.this, "Caption Copied", Toast.LENGTH_LONG).show();
            }
        });

        relThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoDownload.this, SavedActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    private String getUrlWithoutParameters(String url) {
        try {
            URI uri = new URI(url);

            return new URI(uri.getScheme(),
                    uri.getAuthority(),
                    uri.getPath(),
                    null, // Ignore the query part of the input url
                    uri.getFragment()).toString();

        } catch (Exception e) {
            e.printStackTrace();
            ExtraHelper.showToast(this, getResources().getString(R.string.try_again_later), Toast.LENGTH_SHORT);
            return "";
        }


    }

    /**
     * Puts the first clip item's text into the link field; when the clipboard has no clip, or
     * getText gives null so toString throws into the empty catch, the field is set to an empty
     * string, replacing anything typed.
     */
    public void pasteData() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        String link = "";
        if (clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            try {
                link = item.getText().toString();
            } catch (Exception e) {

            }
        }


        edtLink.setText(link);

    }

    /**
     * Binds views, fills the link from a shared text intent, applies a close request, then syncs
     * the switch with the stored preference before attaching its listener.
     */
    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Downloader");
        edtLink = findViewById(R.id.edtLink);
        txtDownload = findViewById(R.id.txt_download);
        txtPaste = findViewById(R.id.txt_paste);
        txtHowUse = findViewById(R.id.txt_how_to_use);
        switchCompat = findViewById(R.id.switchButton);
        imgThumb = findViewById(R.id.imgThumb);
        txtCaption = findViewById(R.id.txtCaption);
        txtCopy = findViewById(R.id.txtCopy);
        relThumb = findViewById(R.id.relThumb);
        imgVideo = findViewById(R.id.img_video);
        cardCaption = findViewById(R.id.cardCaption);

        mainService = new Intent(PhotoDownload.this, InstoService.class);

        Bundle extras = getIntent().getExtras();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only a text/plain ACTION_SEND with non-blank text fills the field; the text goes in
        // untrimmed, and the download tap trims it later.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {

                String link = intent.getStringExtra(Intent.EXTRA_TEXT);

                if (link != null && !link.trim().equals("")) {

                    edtLink.setText( intent.getStringExtra(Intent.EXTRA_TEXT));
                }
            }
        }

        // A true "close" extra stops the service and stores false; mainService was assigned a few
        // lines above, so its null check passes here.
        if (extras != null) {
            boolean close = extras.getBoolean("close");

            if (close) {
                switchCompat.setChecked(false);
                if (mainService != null) {
                    ExtraHelper.setbooleanPref(PhotoDownload.this, false, "service");
                    switchCompat.setChecked(false);
                    stopService(mainService);
                }
            }
        }

        // The switch is set from the preference before the listener below is attached, so
        // restoring the saved state doesn't start or stop the service a second time.
        if (ExtraHelper.getBooleanPref(PhotoDownload.this, "service")) {
            switchCompat.setChecked(true);
        } else {
            switchCompat.setChecked(false);
        }

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    startService(mainService);
                    ExtraHelper.setbooleanPref(PhotoDownload.this, true, "service");

                    // Turning the service on may also show the full-screen ad when isAdOpenedDownloader is
                    // set.
                    if (ExtraHelper.isAdOpenedDownloader) {
                        ExtraHelper.showFullFacebookAd();

                    }
                } else {
                    if (mainService != null) {
                        ExtraHelper.setbooleanPref(PhotoDownload.this, false, "service");
                        stopService(mainService);
                    }
                }

            }
        });
    }

    /**
     * The card tries a dedicated video app through its URI scheme and falls back to a web URL when
     * no activity handles that scheme; any exception from showing the dialog is ignored.
     */
    public void howTodownload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PhotoDownload.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.alert_how_to, null);
        builder.setView(dialogLayout);
        builder.setTitle("How To Download");
        CardView cardView = dialogLayout.findViewById(R.id.how_to_download);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "MeqJ9kbCMjw"));
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + "MeqJ9kbCMjw"));
                try {
                    startActivity(appIntent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(webIntent);
                }
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Builds a Retrofit client for the link through InstaExtraHelper; a null client ends the call
     * with a toast before any progress dialog appears.
     */
    private void getUsersInfo(String link) {

        Retrofit retrofit = InstaExtraHelper.getHeaderForMedia(this, link);

        if (retrofit==null){
            ExtraHelper.showToast(this, getString(R.string.try_again_later), Toast.LENGTH_LONG);
            return;
        }

        dialogbox = new ProgressDialog(this);
        dialogbox.setMessage("Checking link, please wait.");
        dialogbox.show();

        ApiSerData apiManager = retrofit.create(ApiSerData.class);
        // The request path is the cleaned link plus a fixed query suffix, so the query must
        // already be stripped or the path would carry two question marks.
        Call<ResponseModel> call = apiManager.loadUserMedia(link + "?__a=1");
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                // Ad pacing runs on every response, successful or not. When isAdOpenedDownloader is set,
                // the interstitial is used. Otherwise the counter rises by one, and the fourth
                // response goes to showAd(), whose shown branch resets it to 0. Responses that
                // don't reach the threshold may offer the rate dialog instead.
                if (ExtraHelper.isAdOpenedDownloader) {
                    showAdMobAd(false);
                } else {
                    ExtraHelper.adCounterDownloader++;

                    if (ExtraHelper.adCounterDownloader >= 4) {
                        showAd(); // fb
                    } else {

                        // The rate dialog is offered only while the "israte" string preference
                        // equals "true", and only on responses that didn't reach the ad threshold.
                        if (ExtraHelper.getStringPref(PhotoDownload.this, "israte").equals("true")) {
                            MainActivity.giveRateDialog(PhotoDownload.this, false);
                        }
                    }

                }
                // Dismissed after ad pacing and before the body is read, so every branch below
                // runs with the dialog gone.
                if (dialogbox != null && dialogbox.isShowing()) {
                    dialogbox.dismiss();
                }
                // response.isSuccessful() is true if the response code is 2xx
                if (response.isSuccessful() && response.body() != null) {
                    try {

                        // Any null along this chain, or an exception from a download, jumps to the
                        // catch below. When that happens, none of the remaining steps run and a
                        // try-again message is shown.
                        ShortcodeMedia shortcodeMedia = response.body().getGraphql().getShortcodeMedia();

                        EdgeSidecarToChildren edgeSidecarToChildren = shortcodeMedia.getEdgeSidecarToChildren();

                        // The owner's username goes into each notification title, e.g. "ann's
                        // photo" or "ann's video".
                        String name = shortcodeMedia.getOwner().getUsername();

                        // Shown before any enqueue, so this toast appears even when a later step
                        // throws into the catch.
                        ExtraHelper.showToast(PhotoDownload.this, "Download Started", Toast.LENGTH_LONG);

                        // Posts with children enqueue one download per child, so a three-item post
                        // gives three downloads, three notifications and three completion
                        // snackbars.
                        if (edgeSidecarToChildren != null) {
                            List<Edge> edges = edgeSidecarToChildren.getEdges();
                            for (int i = 0; i < edges.size(); i++) {
                                if (edges.get(i).getNode().isVideo()) {
                                    videoUrl = edges.get(i).getNode().getVideoUrl();//main video
                                    // Folder and name join under Downloads, e.g. "/" + app name +
                                    // "/" + "abc.mp4".
                                    startDownload(videoUrl, "/" + getString(R.string.app_name) + "/", name + "'s video", getVideoFilenameFromURL(videoUrl));
                                    videoUrl = "";
                                } else {

                                    //main image

                                    photoUrl = edges.get(i).getNode().getDisplayResources().get(edges.get(i).getNode().getDisplayResources().size() - 1).getSrc();
                                    startDownload(photoUrl, "/" + getString(R.string.app_name) + "/", name + "'s photo", getImageFilenameFromURL(photoUrl));
                                    photoUrl = "";

                                }
                            }

                        } else {


                            // Without children the post itself is the only item, and its video
                            // flag picks between the video URL and a photo source.
                            if (response.body().getGraphql().getShortcodeMedia().isVideo()) {
                                videoUrl = response.body().getGraphql().getShortcodeMedia().getVideoUrl();
                                startDownload(videoUrl, "/" + getString(R.string.app_name) + "/", name + "'s video", getVideoFilenameFromURL(videoUrl));
                                videoUrl = "";
                            }

                            else {
                                // The last entry of the display resources is taken as the photo
                                // source; for a list of three that is index 2, and an empty list
                                // throws into the catch.
                                photoUrl = response.body().getGraphql().getShortcodeMedia().getDisplayResources().get(response.body().getGraphql().getShortcodeMedia().getDisplayResources().size() - 1).getSrc();
                                startDownload(photoUrl, "/" + getString(R.string.app_name) + "/", name + "'s photo", getImageFilenameFromURL(photoUrl));
                                photoUrl = "";
                            }

                        }

                        // With no caption edges the card is hidden, and the thumbnail and video
                        // badge keep whatever an earlier lookup set.
                        if (shortcodeMedia.getEdgeMediaToCaption().getEdges().size()<=0) {

                            cardCaption.setVisibility(View.GONE);


                        } else {

                            if (shortcodeMedia.isVideo()) {
                                imgVideo.setVisibility(View.VISIBLE);
                            } else {
                                imgVideo.setVisibility(View.GONE);
                            }

                            // Only the first caption edge is used.
                            String caption = shortcodeMedia.getEdgeMediaToCaption().getEdges().get(0).getNode().getText();

                            txtCaption.setText(caption);
                            cardCaption.setVisibility(View.VISIBLE);

                            // The thumbnail is loaded only in this branch, and
                            // Glide.with(activity) ties the request to this activity's lifecycle.
                            Glide.with(PhotoDownload.this).load(shortcodeMedia.getDisplayUrl()).centerCrop().into(imgThumb);
                        }


                    } catch (Exception e) {
                        ExtraHelper.showToast(PhotoDownload.this, getString(R.string.try_again_later), Toast.LENGTH_LONG);
                    }

                }
                else if (response.code() == 404) {
                    // A 404 is handled by the stored user id: when it is null or empty, the login
                    // prompt appears; otherwise a message is shown.
                    if (InstaExtraHelper.getDs_userId() == null || InstaExtraHelper.getDs_userId().equals("")) {
                        privateAccountAlert();
                    } else {
                        ExtraHelper.showToast(PhotoDownload.this, "This media is not from the account you following, you can download it from the account you following", Toast.LENGTH_LONG);
                    }
                } else {
                    ExtraHelper.showToast(PhotoDownload.this, getString(R.string.try_again_later), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                // Network and conversion failures land here; unlike onResponse, no ad pacing runs
                // on this path.
                ExtraHelper.showToast(PhotoDownload.this, getString(R.string.try_again_later), Toast.LENGTH_LONG);
                if (dialogbox != null && dialogbox.isShowing()) {
                    dialogbox.dismiss();
                }
            }
        });
    }

    public String getImageFilenameFromURL(String url) {
        try {
            File f = new File(new URL(url).getPath());
            return f.getName();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return System.currentTimeMillis() + ".png";
        }

    }

    /**
     * Same as getImageFilenameFromURL, but the fallback ends in ".mp4".
     */
    public String getVideoFilenameFromURL(String url) {
        try {
            File f = new File(new URL(url).getPath());
            return f.getName();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return System.currentTimeMillis() + ".mp4";
        }

    }

    /**
     * Enqueues one request on the system DownloadManager, allowed over mobile or Wi-Fi, with a
     * notification that stays after completion, saved under Downloads at folder + filename.
     * enqueue returns without waiting for the transfer, and the scan request below is sent right
     * after it, with any exception only printed.
     */
    public void startDownload(String url, String folder, String title, String filename) {
        Uri source = Uri.parse(url);

        DownloadManager.Request request = new DownloadManager.Request(source);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(title);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folder + filename);
        // DownloadManager has the file scanned once it is complete.
        request.allowScanningByMediaScanner();

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        downloadManager.enqueue(request);
        try {

            // From KitKat on, the path goes to MediaScannerConnection, whose callback only logs;
            // older releases get a media-mounted broadcast for the same file instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(PhotoDownload.this,
                        new String[]{new File(Environment.DIRECTORY_DOWNLOADS + "/" + folder + filename).getAbsolutePath()},
                        null,
                        (path, uri) -> {
                            Log.d("TAG", "startDownload");
                        });
            } else {
                PhotoDownload.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(Environment.DIRECTORY_DOWNLOADS + "/" + folder + filename))));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a long snackbar on the coordinator view whose VIEW action opens the saved-items screen
     * with the same slide-in as the thumbnail tap; the text and action colors come from app
     * resources.
     */
    public void showSnackBar() {

        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), "Download Completed", Snackbar.LENGTH_LONG).setAction("VIEW", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoDownload.this, SavedActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

            }
        });

        snackbar.setActionTextColor(getResources().getColor(R.color.buttoncolor));
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.color_white));
        snackbar.show();
    }

    /**
     * Ignores the download id in the intent, so each completion broadcast it receives shows one
     * snackbar.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSnackBar();
        }
    };

    /**
     * Adds a 50dp-high banner to the banner container and starts loading it; the ad unit id comes
     * from a string resource.
     */
    private void loadAd() {
        // Instantiate an AdView view
        adView = new AdView(this, getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Creates the interstitial and starts the first load; this first listener clears
     * isAdOpenedDownloader on open or close and reloads after a close, so a later show has a fresh
     * ad.
     */
    public void loadFullAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                ExtraHelper.isAdOpenedDownloader = false;

                AdRequest adRequest = new AdRequest.Builder().build();

                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ExtraHelper.isAdOpenedDownloader = false;
            }
        });

    }

    /**
     * Shows the interstitial only if it has loaded; otherwise nothing appears and the counter
     * isn't reset, so with a counter at 4 the next response makes it 5 and tries again.
     */
    public void showAdMobAd(final boolean isFinish) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        // Replaces the listener set in loadFullAd. From here on, closing or opening the ad also
        // resets adCounterDownloader, and closing it finishes the activity when isFinish is true.
        mInterstitialAd.setAdListener(new AdListener() {


            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                ExtraHelper.isAdOpenedDownloader = false;
                ExtraHelper.adCounterDownloader = 0;


                AdRequest adRequest = new AdRequest.Builder().build();

                mInterstitialAd.loadAd(adRequest);
                // isFinish lets a caller close the activity once the ad is dismissed; both calls
                // in this class pass false.
                if (isFinish)
                    finish();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ExtraHelper.isAdOpenedDownloader = false;
                ExtraHelper.adCounterDownloader = 0;
            }
        });

    }

    /**
     * Tries ExtraHelper's full-screen ad first; when it reports true, the flag and counter are
     * reset here, otherwise the interstitial path takes over.
     */
    private void showAd() {

        if (ExtraHelper.showFullFacebookAd()) {
            ExtraHelper.isAdOpenedDownloader = false;
            ExtraHelper.adCounterDownloader = 0;
        } else {

            showAdMobAd(false);
        }

    }


    @Override
    public void onBackPressed() {
        // The reverse slide is set after super, which normally finishes the activity; any
        // exception from that call is swallowed.
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } catch (Exception e) {
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.inst_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_inst:
                try {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    // When the app is not installed, its store listing opens and the throw routes
                    // control to the catch below, which says so; with no store app either, the
                    // start itself throws to the same catch.
                    if (launchIntent == null) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
                        throw new PackageManager.NameNotFoundException();

                    }
                    // The launch intent returned by the package manager is started with the
                    // launcher category added.
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(launchIntent);

                } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                    ExtraHelper.showToast(this, "Instagram not installed", Toast.LENGTH_LONG);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Offers a login screen, started with a "type" extra and a slide-in; Cancel only dismisses,
     * and any exception from showing the dialog is ignored.
     */
    public void privateAccountAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If you are trying to download photo/video of private account, you need to LOGIN for that if you are not login.");
        builder.setTitle("Private Media");
        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(PhotoDownload.this, loginWithFb.class);
                intent.putExtra("type", "instagram");
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);


            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the progress dialog is also dismissed
        // so a pending lookup doesn't leave its window open after the activity is gone.
        unregisterReceiver(onComplete);
        if (dialogbox != null && dialogbox.isShowing()) {
            dialogbox.dismiss();
        }
    }
}
