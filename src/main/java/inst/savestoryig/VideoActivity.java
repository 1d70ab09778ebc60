/*
 * Plays one video in a full-screen ExoPlayer view and lets the user download it, share it, or send
 * it to the Instagram app. Intent extras supply the url, user name, caption, id and an optional
 * type. For type "igtv" the url instead comes from a Retrofit media call, and this activity
 * implements that call's callbacks itself. All three buttons check the same file path, built from
 * the user name and id under the public Downloads folder in a folder named after the app. When
 * that file is missing, the system DownloadManager fetches it. The completion broadcast then shows
 * a snackbar, shares the file or reposts it, depending on which of isSave, isShare and isRepost
 * the button set.
 */
package inst.savestoryig;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;

import inst.savestoryig.fragments.DescriptionAcivity;
import inst.savestoryig.fragments.SavedActivity;
import inst.savestoryig.igtv.IgtvMedia;
import inst.savestoryig.igtv.Item;
import inst.savestoryig.igtv.VideoVersion;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VideoActivity extends AppCompatActivity implements Callback<IgtvMedia> {
    /**
     * Url used both for playback and for the download. It is null until an IGTV response supplies
     * it, or when the intent has no url extra. Every button checks it before acting.
     */
    public String vidUrl;


    private AdView adView;

    TextView txtCaption;
    SimpleExoPlayer player;
    ProgressBar progressBar;

    String strCaption;


    public String strTitle;

    /**
     * Defaults to empty so the equals checks below do not see null when the intent has no type
     * extra.
     */
    public String strType = "";
    TextView txtDownload, txtRepost, txtBack, txtShare;

    public String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mvideo_player);
        // Counter of opened screens. showAdInterstitial switches to full-screen ads once it
        // reaches 10.
        ExtraHelper.adCounterOpenImageVideo++;
        // Stays registered for the activity's whole life and is unregistered in onDestroy. It
        // receives every ACTION_DOWNLOAD_COMPLETE broadcast and dispatches on the action flags.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        String url = getIntent().getStringExtra("url");
        strTitle = getIntent().getStringExtra("username");
        strCaption = getIntent().getStringExtra("caption");
        if (getIntent().hasExtra("type")) {
            strType = getIntent().getStringExtra("type");
        }


        id = getIntent().getStringExtra("id");


        // Created before initView and the button handlers, because VideoShare, VideoRepost,
        // shareVideo, repostVideo and onDestroy all use this one instance.
        pDialog = new ProgressDialog(this);
        // IGTV videos get their url from the media api later
        if (!strType.equals("igtv")) {
            vidUrl = url;
        }

        // Order matters here. initView reads strType and vidUrl set above, setClick needs the
        // views initView finds, and loadAd must run before onDestroy can call adView.destroy.
        initView();
        setClick();
        loadAd();
        // The rate prompt appears only when "dontshowagain" is not "true" and "israte" is "true".
        if (!ExtraHelper.getStringPref(this, "dontshowagain").equals("true")) {

            if (ExtraHelper.getStringPref(this, "israte").equals("true")) {

                MainActivity.giveRateDialog(this, false);
            }
        }
    }

    private void loadAd() {
        adView = new AdView(this, getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();


    }

    private void initView() {
        txtDownload = findViewById(R.id.txt_download);
        txtShare = findViewById(R.id.txt_share);
        txtRepost = findViewById(R.id.txt_repost);
        txtBack = findViewById(R.id.txt_back);
        txtCaption = findViewById(R.id.imgCaption);
        // The view becomes visible only for a non-null, non-blank caption. Tapping it opens the
        // full caption on its own screen.
        if (strCaption != null && !strCaption.trim().equals("")) {
            txtCaption.setVisibility(View.VISIBLE);
        }

        progressBar = findViewById(R.id.progressbar_video);


        videoFullScreenPlayer = findViewById(R.id.videoFullScreenPlayer);
        // IGTV playback starts later, from onResponse, once the media call returns. Other types
        // play the intent url at once.
        if (strType.equals("igtv")) {

            getMediaIgtv();
        } else {
            initVideoPlayer(vidUrl);
        }

    }


    /**
     * The player is attached to the view even when videoUrl is null. In that case no source is
     * prepared and the spinner stays visible.
     */
    private void initVideoPlayer(String videoUrl) {
        initializePlayer();

        if (videoUrl == null) {
            return;
        }
        Uri myVideo = Uri.parse(videoUrl);
        buildMediaSource(myVideo);
    }

    private void initializePlayer() {
        // Reuses an existing player so repeated calls do not build a second one. releasePlayer
        // sets the field back to null.
        if (player == null) {
            ExoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();

            player = new SimpleExoPlayer.Builder(VideoActivity.this).setTrackSelector(new DefaultTrackSelector(VideoActivity.this, videoTrackSelectionFactory)).build();
        }
        videoFullScreenPlayer.setPlayer(player);
    }

    private void buildMediaSource(Uri mUri) {

        // ProgressiveMediaSource reads a single media file such as an mp4, not an adaptive-stream
        // manifest. The user agent carries the app name.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(VideoActivity.this, Util.getUserAgent(VideoActivity.this, getString(R.string.app_name)), null);
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).
                createMediaSource(mUri);


        player.prepare(videoSource);
        // Playback begins once enough data is buffered. The spinner is hidden immediately, not
        // when the first frame appears.
        player.setPlayWhenReady(true);


        progressBar.setVisibility(View.GONE);
    }

    /**
     * Nulling the field after release lets pausePlayer skip it and lets initializePlayer build a
     * fresh player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Only pauses. The player is freed later, in onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();

        pausePlayer();
    }

    private void setClick() {

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (vidUrl != null) {
                    if (ExtraHelper.isNetwork(VideoActivity.this)) {
                        // Same path downloadFromLink writes to. For strTitle "anna" and id "123"
                        // it is Downloads/<app name>/anna123.mp4, so an earlier finished download
                        // is detected here and not fetched twice.
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strTitle + id + ".mp4");




                        if (file.exists()) {

                            showSnackBar();
                        } else {
                            // Only the save flag is set, so the completion broadcast shows the
                            // snackbar instead of sharing or reposting.
                            isSave = true;
                            isShare = false;
                            isRepost = false;
                            ExtraHelper.showToast(VideoActivity.this, "Download Started", Toast.LENGTH_LONG);
                            // Either pauses playback and shows a full-screen ad, or may offer the
                            // rate dialog.
                            showAdInterstitial();

                            downloadFromLink(vidUrl);

                        }


                    } else {
                        ExtraHelper.showToast(VideoActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                    }
                } else {

                    Toast.makeText(VideoActivity.this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_SHORT).show();
                }


            }
        });
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vidUrl != null) {
                    if (ExtraHelper.isNetwork(VideoActivity.this)) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strTitle + id + ".mp4");
                        // When the file is missing, VideoShare queues the download and the
                        // completion broadcast later calls shareVideo. An existing file is shared
                        // at once.
                        if (!file.exists()) {
                            isSave = false;
                            isShare = true;
                            isRepost = false;
                            new VideoShare().execute();
                        } else {

                            shareVideo();
                        }

                    } else {
                        ExtraHelper.showToast(VideoActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                    }
                } else {

                    Toast.makeText(VideoActivity.this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_SHORT).show();
                }


            }
        });

        txtRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (vidUrl != null) {
                    if (ExtraHelper.isNetwork(VideoActivity.this)) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strTitle + id + ".mp4");
                        // Same pattern as share: a missing file is downloaded first, and the
                        // broadcast later calls repostVideo.
                        if (!file.exists()) {
                            isSave = false;
                            isShare = false;
                            isRepost = true;
                            new VideoRepost().execute();
                        } else {
                            //if video already downloaded then repost it
                            repostVideo();
                        }


                    } else {
                        ExtraHelper.showToast(VideoActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                    }
                } else {

                    Toast.makeText(VideoActivity.this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_SHORT).show();
                }



            }
        });

        txtCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption travels as an extra. This screen never writes it into txtCaption.
                Intent intent = new Intent(VideoActivity.this, DescriptionAcivity.class);
                intent.putExtra("caption", strCaption);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });
    }

    /**
     * Only enqueues the download. The dialog stays up until onComplete reaches repostVideo, which
     * dismisses it, or until onCancelled when the download cannot be queued.
     */
    private class VideoRepost extends AsyncTask<String, String, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Reposting the video, Please Wait...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            try {
                downloadFromLink(vidUrl);

            } catch (Exception e) {
                // cancel(false) makes onCancelled run on the main thread instead of onPostExecute.
                // Because no download was queued, that is where the dialog gets dismissed.
                cancel(false);
            }


            return null;
        }

        /**
         * Does nothing. At this point the download is only queued, and repostVideo dismisses the
         * dialog when the completion broadcast arrives.
         */
        @Override
        protected void onPostExecute(List<String> image) {


        }

        // The download could not be queued, so no completion will dismiss the dialog.
        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            ExtraHelper.showToast(VideoActivity.this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Mirrors VideoRepost for the share button. It queues the download while the dialog shows, and
     * shareVideo, reached from the completion broadcast, dismisses the dialog.
     */
    private class VideoShare extends AsyncTask<String, String, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Sharing the video, Please wait...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            try {
                downloadFromLink(vidUrl);

            } catch (Exception e) {
                e.printStackTrace();
                cancel(false);
            }


            return null;
        }

        @Override
        protected void onPostExecute(List<String> image) {


        }

        // The download could not be queued, so no completion will dismiss the dialog.
        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            ExtraHelper.showToast(VideoActivity.this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Dismisses any showing dialog first, because this runs both directly from the button and from
     * the completion broadcast after VideoShare. The file is exposed through the
     * <package>.provider FileProvider authority, and the read grant lets the chosen app open it.
     */
    private void shareVideo() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strTitle + id + ".mp4");
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".provider",
                        file);
                Intent share = new Intent(Intent.ACTION_SEND);


                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                startActivity(Intent.createChooser(share, "Share video"));

            } else {
                ExtraHelper.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
            }


        } catch (Exception e) {
            ExtraHelper.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
        }

    }

    /**
     * Works like shareVideo, but setPackage narrows the chooser to targets in the
     * com.instagram.android package. The early return skips the error toasts below.
     */
    private void repostVideo() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }


        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strTitle + id + ".mp4");
            if (file.exists()) {
                Uri uri = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".provider",
                        file);
                if (uri != null) {
                    Intent share = new Intent();

                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.setType("video/*");
                    share.setPackage("com.instagram.android");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(share, "Share this story to Instagram."));
                    return;
                }
            } else {
                ExtraHelper.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);

            }


        } catch (Exception e) {
            ExtraHelper.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);

        }

    }

    /**
     * One dialog serves both background tasks. It is dismissed by shareVideo, repostVideo,
     * onCancelled or onDestroy, whichever comes first.
     */
    ProgressDialog pDialog;
    /**
     * Found in initView. initializePlayer attaches the player to it.
     */
    PlayerView videoFullScreenPlayer = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate. Without it, the activity would stay registered
        // after it is gone.
        unregisterReceiver(onComplete);
        // A dialog still showing when the activity is destroyed would leak its window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        releasePlayer();
        // adView is set by loadAd during onCreate, so it is non-null here.
        adView.destroy();
    }

    /**
     * The spinner is hidden by buildMediaSource on success, or by onResponse and onFailure on
     * error. If getHeader returns null, it is hidden here instead.
     */
    private void getMediaIgtv() {
        progressBar.setVisibility(View.VISIBLE);
        // The request url ends in media/<id>/, using the id from the intent.
        Retrofit retrofit = InstaExtraHelper.getHeader(this, InstaExtraHelper.BASEURL + "media/" + id + "/");
        if (retrofit != null) {
            ApiSerData apiSer = retrofit.create(ApiSerData.class);
            Call<IgtvMedia> call = apiSer.loadMedia();
            // Runs asynchronously. On Android, Retrofit delivers onResponse or onFailure to this
            // activity on the main thread.
            call.enqueue(this);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(Call<IgtvMedia> call, Response<IgtvMedia> response) {
        // A screen closed before the answer came builds no player.
        if (isDestroyed()) return;
        try {
            if (response.isSuccessful() && null != response.body()) {

                // Takes the first video version of the first item. An empty list or a null
                // anywhere along this chain throws, and the catch below hides the spinner and
                // shows a toast.
                vidUrl = response.body().getItems().get(0).getVideoVersions().get(0).getUrl();
                initVideoPlayer(vidUrl);
            } else {
                // A non-success code or an empty body goes through onFailure, which hides the
                // spinner and shows the same toast as a network error.
                onFailure(call, new Exception("HTTP " + response.code()));
            }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Queues a DownloadManager request and returns at once. Completion arrives later through
     * onComplete. The file lands at Downloads/<app name>/<strTitle><id>.mp4, the path all three
     * buttons test. It is called both on the main thread and from the background tasks.
     */
    public void downloadFromLink(String link) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(link));
        // HONEYCOMB_MR2 is API 13. From API 14 on, the notification stays visible after
        // completion; below that it shows only while the download runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        request.setTitle(id);


        final String fileName = strTitle + id + ".mp4";

        // Replaces the title set from id above, so the notification shows the user name.
        request.setTitle(strTitle + "'s video");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + "/" + fileName);
        request.setDescription(getString(R.string.app_name) + "/" + fileName);
        // Lets the media scanner index the finished mp4 so gallery apps can list it.
        request.allowScanningByMediaScanner();


        downloadManager.enqueue(request);

    }


    @Override
    public void onFailure(Call<IgtvMedia> call, Throwable t) {
        t.printStackTrace();
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "Video Not Loaded, Please Try Again Later", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBackPressed() {
        // The slide animation is applied after super starts finishing the activity.
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the main thread for any completed download. Each button sets exactly one flag, so at
     * most one branch runs. If no flag is set, nothing happens.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            if (isSave) {

                showSnackBar();
            } else if (isShare) {
                shareVideo();
            } else if (isRepost) {
                repostVideo();
            }
        }
    };

    /**
     * Each button sets one of these true and the other two false before queuing a download, so
     * onComplete knows what to do when the file arrives.
     */
    boolean isSave = false;
    boolean isShare = false;
    boolean isRepost = false;



    //show a snackbar at the end of download
    public void showSnackBar() {


        // Anchored to the coordinator view. The VIEW action opens the saved-files screen.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.coordinator), "Download Completed", Snackbar.LENGTH_LONG)
                .setAction("VIEW", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(VideoActivity.this, SavedActivity.class);

                        startActivity(intent);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);

                    }
                });

        // Changing action button text color
        snackbar.setActionTextColor(getResources().getColor(R.color.buttoncolor));

        // Changing message text color
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        // Recolours the message through the text view the material library gives the id
        // snackbar_text.
        textView.setTextColor(getResources().getColor(R.color.color_white));

        snackbar.show();
    }

    /**
     * Shows a full-screen ad when ExtraHelper.isAdOpened is true or the counter is at least 10.
     * With isAdOpened set, showAdBig runs directly. Otherwise the Facebook ad is tried first and
     * showAdBig runs only if it returns false. For example, with the counter at 10 and isAdOpened
     * false, showFullFacebookAd is tried. Below both thresholds, only the rate dialog may show.
     */
    private void showAdInterstitial() {
        if (ExtraHelper.isAdOpened || ExtraHelper.adCounterOpenImageVideo >= 10) {
            pausePlayer();
            if (ExtraHelper.isAdOpened) {
                ExtraHelper.showAdBig();
            } else {
                if (!ExtraHelper.showFullFacebookAd()) {
                    ExtraHelper.showAdBig();
                }
            }
        } else {
            if (ExtraHelper.getStringPref(this, "israte").equals("true")) {

                MainActivity.giveRateDialog(this, false);
            }
        }


    }
}
