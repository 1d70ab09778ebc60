/*
 * Runs as a foreground service that watches the clipboard and downloads the media behind any
 * copied plain-text link containing "http". onCreate posts the persistent notification and
 * registers CopyListener. Each clipboard change starts a thread that checks the system downloads
 * provider and then calls getUsersInfo. That method strips the query, requests the link plus
 * "?__a=1" through Retrofit, and queues one DownloadManager request per photo or video found.
 * Errors from these steps appear as a toast posted to the main looper.
 */
package inst.savestoryig;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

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

public class InstoService extends Service {

    ClipboardManager mClipBoard;
    /**
     * The instance is kept in a field so onDestroy can unregister the same object it registered.
     */
    CopyListener mCopyListener = new CopyListener();
    /**
     * photoUrl and videoUrl hold a URL only for one startDownload call and are reset to "" right
     * after it.
     */
    private String photoUrl;
    private String videoUrl;
    /**
     * Holds the downloads provider state last read by a worker thread.
     */
    int enabled;

    public InstoService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showNotificationBar();
        mClipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipBoard.addPrimaryClipChangedListener(mCopyListener);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // registers the listener again.
        return START_STICKY;
    }


    public class CopyListener implements ClipboardManager.OnPrimaryClipChangedListener {
        @Override
        public void onPrimaryClipChanged() {

            // Requires at least one item with text before checking the MIME type. Only text/plain
            // clips reach the download thread.
            ClipData data = mClipBoard.getPrimaryClip();
            if (data != null && data.getItemCount() > 0 && data.getItemAt(0).getText() != null
                    && mClipBoard.hasPrimaryClip()) {
                data = mClipBoard.getPrimaryClip();
                if (data != null) {
                    ClipDescription clipDec = data.getDescription();
                    if (clipDec.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        // A new thread is started for each change with a freshly read clip, so
                        // copying the same link twice queues two sets of downloads.
                        Thread t = new Thread(new downloadURL(mClipBoard.getPrimaryClip()));
                        t.start();
                    }
                }
            }
        }

        class downloadURL implements Runnable {
            ClipData clipData;


            downloadURL(ClipData clipData) {
                this.clipData = clipData;
            }


            public void run() {

                // Get the selected URL data to load
                String clipboardText = this.clipData.getItemAt(0).getText().toString();


                if (clipboardText.contains("http")) {
                    try {
                        enabled = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                        // The DEFAULT state counts as enabled. Disabled states show the error
                        // toast and skip the request.
                        if (enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || enabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                            getUsersInfo(clipboardText);
                        } else {
                            showErrorToast();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorToast();
                    }
                }


            }
        }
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
            return "";
        }
    }

    private void getUsersInfo(String usernameOrLink) {


        String url = getUrlWithoutParameters(usernameOrLink);
        // If InstaExtraHelper returns null, no request is made and the error toast appears.
        Retrofit retrofit = InstaExtraHelper.getHeaderForMedia(this, url);
        if (retrofit != null) {
            ApiSerData apiSerData = retrofit.create(ApiSerData.class);
            // The suffix goes onto the query-free URL, so "?__a=1" becomes its only query.
            String mediaRequest = url + "?__a=1";

            Call<ResponseModel> responseModelCall = apiSerData.loadUserMedia(mediaRequest);
            // enqueue returns at once and the callbacks run later. onFailure does nothing, so only
            // exceptions while reading a successful body raise the toast.
            responseModelCall.enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                ShortcodeMedia shortcodeMedia = response.body().getGraphql().getShortcodeMedia();
                                EdgeSidecarToChildren edgeSidecarToChildren = shortcodeMedia.getEdgeSidecarToChildren();
                                String username = shortcodeMedia.getOwner().getUsername();
                                // A non-null sidecar means a multi-item post, and each child edge
                                // is downloaded separately. Otherwise the top-level media is used.
                                if (edgeSidecarToChildren != null) {
                                    List<Edge> edges = edgeSidecarToChildren.getEdges();
                                    for (int i = 0; i < edges.size(); i++) {
                                        Edge edge = edges.get(i);
                                        if (edge.getNode().isVideo()) {
                                            videoUrl = edge.getNode().getVideoUrl();
                                            // Every file goes under Downloads/<app name>/, with a
                                            // notification title such as "name's video".
                                            startDownload(videoUrl, "/" + getString(R.string.app_name) + "/", username + "'s video", getVideoFilenameFromURL(videoUrl));
                                            videoUrl = "";
                                        } else {
                                            // Picks the last display resource. With three sizes it
                                            // takes index 2. An empty list throws, and the catch
                                            // below shows the toast.
                                            photoUrl = edge.getNode().getDisplayResources().get(edges.get(i).getNode().getDisplayResources().size() - 1).getSrc();
                                            startDownload(photoUrl, "/" + getString(R.string.app_name) + "/", username + "'s photo", getImageFilenameFromURL(photoUrl));
                                            photoUrl = "";
                                        }
                                    }
                                } else {
                                    if (response.body().getGraphql().getShortcodeMedia().isVideo()) {
                                        videoUrl = response.body().getGraphql().getShortcodeMedia().getVideoUrl();
                                        startDownload(videoUrl, "/" + getString(R.string.app_name) + "/", username + "'s video", getVideoFilenameFromURL(videoUrl));
                                        videoUrl = "";
                                    } else {
                                        photoUrl = response.body().getGraphql().getShortcodeMedia().getDisplayResources().get(response.body().getGraphql().getShortcodeMedia().getDisplayResources().size() - 1).getSrc();
                                        startDownload(photoUrl, "/" + getString(R.string.app_name) + "/", username + "'s photo", getImageFilenameFromURL(photoUrl));
                                        photoUrl = "";
                                    }
                                }
                            } catch (Exception e) {
                                showErrorToast();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel> call, Throwable t) {

                }

            });
        } else {
            showErrorToast();
        }
    }

    /*
     * Get Filename
     * */
    public String getImageFilenameFromURL(String url) {
        try {
            return new File(new URL(url).getPath()).getName();
        } catch (MalformedURLException e) {

            e.printStackTrace();
        }
        return System.currentTimeMillis() + ".png";
    }

    /**
     * Same rule as the image version, but the fallback name ends in ".mp4".
     */
    public String getVideoFilenameFromURL(String url) {
        try {
            return new File(new URL(url).getPath()).getName();
        } catch (MalformedURLException e) {

            e.printStackTrace();
        }
        return System.currentTimeMillis() + ".mp4";
    }
/*
     * Download file
     * */
    public void startDownload(String link, String folderName, String title, String fileName) {

        Uri downloadUri = Uri.parse(link);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // folderName starts and ends with "/", so the target is Downloads/<app name>/<fileName>.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, folderName + fileName);
        // DownloadManager has the file scanned once it is complete.
        request.allowScanningByMediaScanner();

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // enqueue returns immediately, so the scan below runs right after the request is queued.
        // Any failure in that step is only printed.
        downloadManager.enqueue(request);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                //Scanning
                MediaScannerConnection.scanFile(this, new String[]{new File(Environment.DIRECTORY_DOWNLOADS + "/" + folderName + fileName).getAbsolutePath()}, null, (path, uri) -> {
                    Log.d("TAG", "startDownload");
                });
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(Environment.DIRECTORY_DOWNLOADS + "/" + folderName + fileName))));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the ongoing notification that keeps the service in the foreground, with Downloads and
     * Close actions. Before Android O the channel id stays "".
     */
    @SuppressLint("WrongConstant")
    public void showNotificationBar() {

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();
        }

        String title = getString(R.string.app_name);
        Intent mNotifyIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        mNotifyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mNotifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The Downloads action opens the system list of downloads.
        PendingIntent piDownload = PendingIntent.getActivity(this, 0,
                mNotifyIntent, 0);

        Intent intent = new Intent(this, PhotoDownload.class);

        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // setFlags replaces the flags set on the line above, so only SINGLE_TOP and CLEAR_TOP
        // remain.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent iClose = new Intent(this, PhotoDownload.class);
        iClose.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        iClose.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The Close action launches PhotoDownload with the "close" extra set to true.
        iClose.putExtra("close", true);

        iClose.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent piClose = PendingIntent.getActivity(this, 0,
                iClose, PendingIntent.FLAG_UPDATE_CURRENT);


        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true).setContentTitle(title).setContentText("Click Copy Link To Download").setSmallIcon(R.mipmap.ic_launcher)
                .addAction(R.drawable.gallery, "Downloads", piDownload)
                .addAction(R.drawable.ic_exit, "Close", piClose)
                .setPriority(Notification.PRIORITY_MIN).setContentIntent(pendingIntent).build();

        notification.flags |= Notification.FLAG_NO_CLEAR;
        // This runs from onCreate, so the service is in the foreground as soon as it is created.
        startForeground(7524583, notification);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        String NOTIFICATION_CHANNEL_ID = "inst.savestoryig";
        String channelName = "StorySaver Service";
        // The channel id is fixed, so calling this on every start keeps a single channel.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        return NOTIFICATION_CHANNEL_ID;
    }


    @Override
    public void onDestroy() {
        Log.e("Service", "onDestroy");
        // mCopyListener is set at construction and never cleared, so this branch always
        // unregisters the listener.
        if (mCopyListener != null) {
            mClipBoard.removePrimaryClipChangedListener(mCopyListener);
        }

        stopSelf();
        this.stopForeground(true);
        super.onDestroy();
    }

    public void showErrorToast() {
        // Toasts are shown from the main looper, so both worker threads and Retrofit callbacks can
        // call this.
        new Handler(Looper.getMainLooper()).post(new ErrorRun());
    }


    class ErrorRun implements Runnable {
        @Override
        public void run() {
            Toast.makeText(InstoService.this, "Problem occured,Try again later", Toast.LENGTH_SHORT).show();
        }
    }

}
