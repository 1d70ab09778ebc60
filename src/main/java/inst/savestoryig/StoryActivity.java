/*
 * Shows either a user's story items or one highlight's items in a three-column grid, and in user
 * mode also shows a horizontal strip of highlights, links to IGTV and posts. The "username",
 * "title", "userid" and "isHighlight" extras choose the mode and build the request URLs. initView
 * wires the views and starts the Retrofit loads from InstaExtraHelper.getHeader, and each response
 * replaces mStoryList or mHighlightList and rebuilds the adapter. The options menu turns selection
 * mode on and off. The download card collects the checked items and queues each file that is not
 * yet on disk with DownloadManager. A receiver registered in onCreate and unregistered in
 * onDestroy shows a snackbar once none of the app's downloads is pending, running or paused.
 */
package inst.savestoryig;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import inst.savestoryig.fragments.IGTVActivity;
import inst.savestoryig.fragments.PostActivity;
import inst.savestoryig.fragments.SavedActivity;
import inst.savestoryig.model.Item;
import inst.savestoryig.model.ItemMain;
import inst.savestoryig.model.ModelTray;
import inst.savestoryig.model.Reels;
import inst.savestoryig.model.Tray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StoryActivity extends AppCompatActivity {

    /**
     * Replaced wholesale by each story response; the checked state lives on each Item and is what
     * the download card reads.
     */
    List<Item> mStoryList = new ArrayList<>();
    /**
     * Rebuilt from the checked items on every tap of the download card.
     */
    List<Item> mCheckedStoryList = new ArrayList<>();
    /**
     * Starts empty, so the size checks hide the strip when a load fails before any highlights
     * arrive.
     */
    List<Tray> mHighlightList = new ArrayList<>();
    RecyclerView mGridView, mRecyclerViewHighlight;
    StoryAdapter mAdapter;
    HighlightAdapter mHighlightAdapter;
    String mStrUsername, strTitle, mStrUserId;
    AppCompatTextView txtIgtv, txtPost;
    CardView cardViewAllDownload, cardView;
    ProgressBar progressbar;
    AdView mAdMobAdView;
    InterstitialAd mInterstitialAd;
    /**
     * True when opened for a highlight: the title comes from "title", the highlight strip and card
     * are hidden, and items load from "feed/" through loadHighList.
     */
    boolean isHighlight;
    /**
     * Both are null until onCreateOptionsMenu runs; the Download All, Select All and Cancel
     * handlers toggle their visibility.
     */
    MenuItem menuSelectAll, menuCancel;
    /**
     * Whether the selection checkboxes are shown; it is passed to the adapter when selection mode
     * is cancelled.
     */
    boolean isCheckVisible = false;
    /**
     * Flipped by each Select All press and then applied to every item, so alternate presses check
     * all and uncheck all.
     */
    boolean isSelectAll = false;
    /**
     * Set on the first download; until then the receiver returns early, so completion broadcasts
     * before any download from this screen do nothing.
     */
    DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_userstory);
        // Counts openings of this screen; the interstitial listeners below reset it to zero.
        ExtraHelper.adCounterAll++;
        Bundle bundle = getIntent().getExtras();
        // Without extras the strings stay null and isHighlight stays false, which selects user
        // mode.
        if (bundle != null) {
            mStrUsername = bundle.getString("username");
            strTitle = bundle.getString("title");
            mStrUserId = bundle.getString("userid");
            isHighlight = getIntent().getBooleanExtra("isHighlight", false);
        }
        initView();
        loadAd();
        // Must stay paired with the unregisterReceiver in onDestroy; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView = findViewById(R.id.admob_adview_home);
        mAdMobAdView.loadAd(adRequest);
    }

    /**
     * Also restores the title after Cancel leaves selection mode, because Download All clears it.
     */
    public void setPageTitle() {
        if (isHighlight)
            getSupportActionBar().setTitle(strTitle);
        else
            getSupportActionBar().setTitle(mStrUsername);
    }

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setPageTitle();
        mRecyclerViewHighlight = findViewById(R.id.userhighlights);
        mRecyclerViewHighlight.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewHighlight.setHasFixedSize(true);

        mGridView = findViewById(R.id.gridview);
        mGridView.setLayoutManager(new GridLayoutManager(this, 3));

        progressbar = findViewById(R.id.progressbar);
        txtIgtv = findViewById(R.id.txtIgtv);
        txtPost = findViewById(R.id.txtPost);
        cardView = findViewById(R.id.card_view);
        cardViewAllDownload = findViewById(R.id.card_view_alldownload);
        cardViewAllDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so that repeated taps do not queue the same items twice.
                mCheckedStoryList.clear();
                for (int i = 0; i < mStoryList.size(); i++) {
                    if (mStoryList.get(i).isChecked()) {
                        mCheckedStoryList.add(mStoryList.get(i));
                    }
                }
                // An empty selection shows a prompt instead of starting downloads.
                if (mCheckedStoryList.size() > 0) {
                    ExtraHelper.showToast(StoryActivity.this, "Download Started", Toast.LENGTH_SHORT);
                    downloadAllCheckedData();
                } else {
                    ExtraHelper.showToast(StoryActivity.this, "Select Story To Download", Toast.LENGTH_SHORT);
                }
            }
        });
        txtIgtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoryActivity.this, IGTVActivity.class);
                intent.putExtra("username", mStrUsername);
                intent.putExtra("userid", mStrUserId);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        txtPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StoryActivity.this, PostActivity.class);
                intent.putExtra("username", mStrUsername);
                intent.putExtra("userid", mStrUserId);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        // Highlight mode loads only the items; the strip and card are hidden because no highlight
        // list is fetched here.
        if (isHighlight) {
            mRecyclerViewHighlight.setVisibility(View.GONE);
            cardView.setVisibility(View.GONE);
            if (ExtraHelper.isNetwork(this))
                getStories();
            else
                ExtraHelper.showToast(this, getString(R.string.no_internet), Toast.LENGTH_LONG);
        } else {
            // The story and highlight loads run as independent calls, and either may finish first.
            if (ExtraHelper.isNetwork(this)) {
                getStories();
                getHighList();
            } else
                ExtraHelper.showToast(this, getString(R.string.no_internet), Toast.LENGTH_LONG);
        }
    }

    public void getHighList() {
        // The user id is part of the base URL; for an id of "42" the base becomes BASEURL +
        // "highlights/42/".
        String baseURL = InstaExtraHelper.BASEURL + "highlights/" + mStrUserId + "/";
        Retrofit retrofit = InstaExtraHelper.getHeader(this, baseURL);
        // With no Retrofit instance, the strip is hidden unless earlier highlights are already
        // shown.
        if (retrofit == null) {
            if (mHighlightList.size() == 0)
                mRecyclerViewHighlight.setVisibility(View.GONE);
            return;
        }
        ApiSerData service = retrofit.create(ApiSerData.class);
        service.loadHighlights().enqueue(new Callback<ModelTray>() {
            @Override
            public void onResponse(Call<ModelTray> call, Response<ModelTray> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The list and adapter are replaced on success, then the strip is hidden when
                    // the new list is empty.
                    mHighlightList = response.body().getTray();
                    mHighlightAdapter = new HighlightAdapter(StoryActivity.this, mHighlightList, true);
                    mRecyclerViewHighlight.setAdapter(mHighlightAdapter);
                }
                if (mHighlightList.size() == 0)
                    mRecyclerViewHighlight.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ModelTray> call, Throwable t) {
                if (mHighlightList.size() == 0)
                    mRecyclerViewHighlight.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The progress bar is shown before the call and hidden on every outcome: no Retrofit instance,
     * an error response, a failure, a caught exception, or success through setStoryData.
     */
    public void getStories() {
        String baseURL = "";

        if (isHighlight)
            baseURL = InstaExtraHelper.BASEURL + "feed/";
        else
            baseURL = InstaExtraHelper.BASEURL + "feed/user/" + mStrUserId + "/";
        progressbar.setVisibility(View.VISIBLE);
        Retrofit retrofit = InstaExtraHelper.getHeader(this, baseURL);
        if (retrofit == null) {
            progressbar.setVisibility(View.GONE);
            ExtraHelper.showToast(this, getString(R.string.try_again), Toast.LENGTH_LONG);
            return;
        }
        ApiSerData service = retrofit.create(ApiSerData.class);
        if (isHighlight) {
            service.loadHighList(mStrUserId).enqueue(new Callback<Reels>() {
                @Override
                public void onResponse(Call<Reels> call, Response<Reels> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // Only the first reel's items are used; an empty or missing reel list
                            // throws and ends in the catch, which shows the retry toast.
                            mStoryList = response.body().getReelsMedia().get(0).getItems();
                            setStoryData();
                        } catch (Exception e) {
                            progressbar.setVisibility(View.GONE);
                            ExtraHelper.showToast(StoryActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG);
                        }
                    } else {
                        progressbar.setVisibility(View.GONE);
                        ExtraHelper.showToast(StoryActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<Reels> call, Throwable t) {
                    progressbar.setVisibility(View.GONE);
                    ExtraHelper.showToast(StoryActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG);
                }
            });
        } else {
            service.loadStory().enqueue(new Callback<ItemMain>() {
                @Override
                public void onResponse(Call<ItemMain> call, Response<ItemMain> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        mStoryList = response.body().getItems();
                        setStoryData();
                    } else {
                        progressbar.setVisibility(View.GONE);
                        ExtraHelper.showToast(StoryActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<ItemMain> call, Throwable t) {
                    progressbar.setVisibility(View.GONE);
                    ExtraHelper.showToast(StoryActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG);

                }
            });
        }
    }

    public void setStoryData() {
        // Orders items newest first, using the long difference cast to int: for takenAt values 100
        // and 200, compare returns 200 - 100 = 100, which is positive, so the item taken at 200
        // comes first.
        Collections.sort(mStoryList, new Comparator<Item>() {
            @Override
            public int compare(Item item, Item t1) {
                return (int) (t1.getTakenAt() - item.getTakenAt());
            }
        });
        progressbar.setVisibility(View.GONE);
        // The adapter is rebuilt on every load with the sorted list, the username and the title.
        mAdapter = new StoryAdapter(this, mStoryList, mStrUsername, strTitle);
        mGridView.setAdapter(mAdapter);
        if (mStoryList.size() == 0)
            ExtraHelper.showToast(this, getString(R.string.no_story_msg), Toast.LENGTH_LONG);
    }

    /**
     * A non-null video list marks a video, and its first URL is used; otherwise the first image
     * candidate is used. Files already on disk are skipped. If every checked item is skipped, no
     * download is queued and no completion broadcast will arrive, so the snackbar is shown here at
     * once.
     */
    public void downloadAllCheckedData() {
        boolean isAllDownloaded = true;
        for (int i = 0; i < mCheckedStoryList.size(); i++) {
            if (mCheckedStoryList.get(i).getVideoVersions() != null) {
                String downloadLink = mCheckedStoryList.get(i).getVideoVersions().get(0).getUrl();
                String id = mCheckedStoryList.get(i).getId();
                // Must match the destination built in downloadFromLink; for username "ann" and id
                // "123" both give Download/<app name>/ann123.mp4, otherwise the existence check
                // would miss.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + mStrUsername + id + ".mp4");
                if (!file.exists()) {
                    downloadFromLink(Uri.parse(downloadLink), true, id);
                    isAllDownloaded = false;
                }

            } else {
                String downloadLink = mCheckedStoryList.get(i).getImageVersions2().getCandidates().get(0).getUrl();
                String id = mCheckedStoryList.get(i).getId();
                File file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + mStrUsername + id + ".jpg");
                if (!file.exists()) {
                    downloadFromLink(Uri.parse(downloadLink), false, id);
                    isAllDownloaded = false;
                }
            }
        }
        if (isAllDownloaded) {
            showSnackBar();
        }
    }

    public void downloadFromLink(Uri uri, boolean isForVideo, String id) {
        // Stored in the field so the completion receiver can query the same service.
        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Above API 11 the notification stays after completion; older versions get the plain
        // visible setting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }

        // The id title is overwritten below by the username-based video or photo title.
        request.setTitle(id);
        String strFileName = "";
        if (isForVideo) {
            strFileName = mStrUsername + id + ".mp4";
            request.setTitle(mStrUsername + "'s video");
        } else {
            strFileName = mStrUsername + id + ".jpg";
            request.setTitle(mStrUsername + "'s photo");
        }

        // Resolves to the public Downloads directory plus "<app name>/<username><id>.<ext>", the
        // path the existence check tests.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + "/" + strFileName);
        request.setDescription(getString(R.string.app_name) + "/" + strFileName);
        // Asks the media scanner to index the finished file so galleries can list it.
        request.allowScanningByMediaScanner();

        //start download into path downloads/folder_name/file_name
        downloadManager.enqueue(request);
    }

    /**
     * Runs for each finished download and checks whether any of the app's downloads is still
     * active; the snackbar appears once nothing remains. Any exception is swallowed, so a failed
     * query shows nothing.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                // The status constants are bit flags, so OR-ing them matches any of the three
                // states.
                query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
                if (downloadManager == null) return;
                Cursor c = downloadManager.query(query);
                if (c != null && c.getCount() > 0) {
                    // Other downloads are still in progress
                } else {
                    showSnackBar();
                }
                // Closed on both branches after the count is read.
                if (c != null) c.close();
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onComplete);
    }

    /**
     * Anchored to the coordinator view; VIEW opens SavedActivity with the left slide.
     */
    public void showSnackBar() {

        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.coordinator), "Download Completed", Snackbar.LENGTH_LONG)
                .setAction("VIEW", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StoryActivity.this, SavedActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    }
                });

        snackbar.setActionTextColor(getResources().getColor(R.color.buttoncolor));
        View sbView = snackbar.getView();
        // The snackbar's own message TextView, looked up by id so its text color can be changed.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.color_white));
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.story_menu, menu);
        // Kept so the selection handlers can show and hide these items later.
        menuSelectAll = menu.findItem(R.id.action_selectall);
        menuCancel = menu.findItem(R.id.action_cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Works only after stories have loaded and the adapter exists: it shows Cancel, Select
            // All and the download card, turns on checkboxes without checking any, and clears the
            // title.
            case R.id.action_downloadall:
                if (mAdapter != null) {
                    menuCancel.setVisible(true);
                    menuSelectAll.setVisible(true);
                    cardViewAllDownload.setVisibility(View.VISIBLE);
                    isCheckVisible = true;
                    mAdapter.setSelectedData(true, false);
                    mAdapter.notifyDataSetChanged();
                    getSupportActionBar().setTitle("");
                }
                return true;
            case R.id.action_selectall:
                if (isSelectAll) {
                    isSelectAll = false;
                } else {
                    isSelectAll = true;
                }
                if (mAdapter != null) {
                    mAdapter.setSelectedData(true, isSelectAll);
                    // The flag is also written onto every Item, because the download card reads
                    // the items' own checked state, not the adapter.
                    for (int i = 0; i < mStoryList.size(); i++) {
                        mStoryList.get(i).setChecked(isSelectAll);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            case R.id.action_cancel:
                // Leaves selection mode: unchecks every item, hides the menu items and the
                // download card, and restores the title.
                if (mAdapter != null) {
                    isCheckVisible = false;
                    isSelectAll = false;
                    mAdapter.setSelectedData(isCheckVisible, isSelectAll);
                    for (int i = 0; i < mStoryList.size(); i++) {
                        mStoryList.get(i).setChecked(isSelectAll);
                    }
                    mAdapter.notifyDataSetChanged();

                    menuCancel.setVisible(false);
                    menuSelectAll.setVisible(false);
                    cardViewAllDownload.setVisibility(View.GONE);

                    setPageTitle();
                }

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // The right slide reverses the left slide used when screens open.
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the interstitial only once it has finished loading; before loadFullAd creates it,
     * nothing happens.
     */
    public void showAd() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded())
                mInterstitialAd.show();
        }
    }

    /**
     * Each call creates a new interstitial whose unit id comes from a string resource.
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
                ExtraHelper.isAdOpened = false;
                ExtraHelper.adCounterOpenImageVideo = 0;
                ExtraHelper.adCounterAll = 0;
                finish();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ExtraHelper.isAdOpened = false;
                ExtraHelper.adCounterOpenImageVideo = 0;
                ExtraHelper.adCounterAll = 0;
            }
        });
    }
}
