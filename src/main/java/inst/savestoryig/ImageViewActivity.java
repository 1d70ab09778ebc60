/*
 * Shows a single picture, a swipeable set of story or post items, or (in isDp mode) a picture
 * fetched through Retrofit, and lets the user save, share or repost the item on screen. The
 * launching Intent sets the mode flags and the item lists, initial() picks which view is visible,
 * and a ViewPager with CustomPagerAdapter builds an ImageFragment or VideoFragment for each page.
 * Every action first calls getUrlAndPostId so that mDownloadURL, postId and isVideo describe the
 * current page, then looks for the file Downloads/<app name>/<strUsername><postId>.jpg or .mp4. A
 * missing file is queued with DownloadManager, and the isSave, isShare and isRepost flags tell the
 * onComplete receiver what to do when a completion broadcast arrives. Share and repost keep
 * pDialog on screen until that handler runs.
 */
package inst.savestoryig;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import inst.savestoryig.fragments.DescriptionAcivity;
import inst.savestoryig.fragments.ImageFragment;
import inst.savestoryig.fragments.SavedActivity;
import inst.savestoryig.fragments.VideoFragment;
import inst.savestoryig.igtv.Edge;
import inst.savestoryig.model.Candidate;
import inst.savestoryig.model.Item;
import inst.savestoryig.model.ModelUser;
import inst.savestoryig.model.VideoVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ImageViewActivity extends AppCompatActivity implements Callback<ModelUser> {
    ViewPager mViewPager;
    /**
     * Built in initial() over the same list objects this activity holds, so it reads the items
     * exactly as received from the Intent.
     */
    CustomPagerAdapter pagerAdapter;
    CardView cardPageNumView;
    TextView mTxtPageNumber;
    public String userid;
    public String strUsername;
    public String strTitle;
    String strCaption;
    TouchImageView mImgFull;
    TextView txtCaption, txtBack, txtRepost, txtSave, txtShare;

    AdView mAdMobAdView;
    /**
     * The URL that save, share and repost download: taken from the "url" extra, replaced by the
     * picture URL in onResponse in isDp mode, and by the current page's URL in getUrlAndPostId in
     * pager mode.
     */
    public String mDownloadURL;
    Bitmap mBitmap;
    ProgressBar mProgressBar;
    /**
     * Shared by VideoShare and VideoRepost; it is shown by their onPreExecute and dismissed by
     * shareVideo, repostVideo or their onCancelled.
     */
    ProgressDialog pDialog;
    RelativeLayout relDP;

    /**
     * Each click listener that queues a download sets all three of these flags so that exactly one
     * is true; onComplete checks them in the order save, share, repost.
     */
    boolean isSave = false;
    boolean isShare = false;
    boolean isRepost = false;
    boolean isDp = false;
    /**
     * True selects pager mode. When it is false, postId is read once from the "id" extra and is
     * not changed by getUrlAndPostId.
     */
    boolean hasMoreMedia = false;
    /**
     * Decides throughout whether storyList (Item) or postTvList (Edge) is used.
     */
    boolean isStory = false;
    /**
     * Chooses the .mp4 or .jpg extension and the MIME type. It is assigned only in getUrlAndPostId
     * under pager mode, so in single-picture and isDp modes it stays false.
     */
    boolean isVideo = false;
    public String postId;
    /**
     * Both lists start empty, so without a "mylist" extra the adapter reports zero pages.
     */
    private List<Edge> postTvList = new ArrayList<>();
    private List<Item> storyList = new ArrayList<>();
    /**
     * Index of the visible page. It starts from the "position" extra, is kept current by
     * onPageSelected, and is read by getUrlAndPostId.
     */
    int mPosition = 0;

    /**
     * Requests a banner ad into the admob_adview_home view; it is called once per creation of the
     * activity.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdMobAdView = findViewById(R.id.admob_adview_home);
        mAdMobAdView.loadAd(adRequest);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        // Counts how many times this screen has been opened; showAdInterstitial shows a full ad
        // once the count reaches 10.
        ExtraHelper.adCounterOpenImageVideo++;
        loadAd();
        // Registered before any download can be queued so that completions reach onComplete. It is
        // removed in onDestroy, so it only acts while this activity exists. The download id is not
        // compared, so whichever flag is set decides what happens on any completion broadcast the
        // receiver gets.
        registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        String url = getIntent().getStringExtra("url");
        userid = getIntent().getStringExtra("userid");
        strUsername = getIntent().getStringExtra("username");
        strTitle = getIntent().getStringExtra("title");
        strCaption = getIntent().getStringExtra("caption");
        isDp = getIntent().getBooleanExtra("isDp", false);
        isStory = getIntent().getBooleanExtra("isStory", false);
        mPosition = getIntent().getIntExtra("position", 0);

        if (getIntent().hasExtra("hasMoreMedia"))
            hasMoreMedia = getIntent().getBooleanExtra("hasMoreMedia", false);

        // In pager mode postId is left unset here; getUrlAndPostId fills it from the current item
        // when an action is clicked.
        if (!hasMoreMedia)
            postId = getIntent().getStringExtra("id");
        // The list goes to storyList when isStory is set and to postTvList otherwise; the other
        // list stays empty.
        if (getIntent().hasExtra("mylist")) {
            if (isStory)
                storyList = getIntent().getParcelableArrayListExtra("mylist");
            else
                postTvList = getIntent().getParcelableArrayListExtra("mylist");
        }

        // In single-picture mode this URL is both what Glide shows and what the actions download.
        mDownloadURL = url;
        // initial() must run before setClickEvent, because the listeners are attached to views
        // that initial() looks up.
        initial();

        setClickEvent();
        // The rating dialog is offered only when "dontshowagain" is not "true" and "israte" is
        // "true".
        if (!ExtraHelper.getStringPref(this, "dontshowagain").equals("true")) {
            if (ExtraHelper.getStringPref(this, "israte").equals("true"))
                MainActivity.giveRateDialog(this, false);
        }
    }

    /**
     * Looks up the views, picks which layout is visible for the current mode, starts the
     * single-picture load, and sets up the page counter and the pager's behaviour.
     */
    private void initial() {
        pDialog = new ProgressDialog(this);
        txtCaption = findViewById(R.id.txtCaption);

        cardPageNumView = findViewById(R.id.pageNumber);
        // The caption view is made visible only for a caption with non-blank text; a caption of
        // spaces alone is treated as absent.
        if (strCaption != null && !strCaption.trim().equals(""))
            txtCaption.setVisibility(View.VISIBLE);

        txtBack = findViewById(R.id.txt_back);
        txtSave = findViewById(R.id.txt_download);
        txtShare = findViewById(R.id.txt_share);
        txtRepost = findViewById(R.id.txt_repost);
        mTxtPageNumber = findViewById(R.id.txt_page_number);
        relDP = findViewById(R.id.rel_dp);

        mImgFull = findViewById(R.id.full_image);
        mProgressBar = findViewById(R.id.progressbar_image);

        mViewPager = findViewById(R.id.viewpager);

        pagerAdapter = new CustomPagerAdapter(this, postTvList, storyList, getSupportFragmentManager());

        mViewPager.setAdapter(pagerAdapter);
        // Opens the pager on the item that was tapped. Example: a "position" extra of 2 shows the
        // third page first.
        mViewPager.setCurrentItem(mPosition);
        // There are three modes. isDp uses the single view filled by Retrofit; hasMoreMedia uses
        // the pager and keeps the page counter card; otherwise the single view is filled by Glide.
        // isDp wins if both flags are set.
        if (isDp) {
            mViewPager.setVisibility(View.GONE);
            relDP.setVisibility(View.VISIBLE);
            cardPageNumView.setVisibility(View.GONE);
            loadProfilePhoto(userid);
        } else {
            if (hasMoreMedia) {
                mViewPager.setVisibility(View.VISIBLE);
                relDP.setVisibility(View.GONE);
            } else {
                cardPageNumView.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                relDP.setVisibility(View.VISIBLE);
            }
        }
        if (!isDp && !hasMoreMedia) {
            // Single image: load it once more on failure before giving up
            Glide.with(this)
                    .asBitmap()
                    .load(mDownloadURL)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Only this activity keeps the bitmap; the actions download from the
                            // URL again rather than reusing it.
                            mBitmap = resource;
                            mImgFull.setImageBitmap(mBitmap);
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable drawable) {
                            super.onLoadFailed(drawable);
                            Glide.with(ImageViewActivity.this)
                                    .asBitmap()
                                    .load(mDownloadURL)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            mBitmap = resource;
                                            mImgFull.setImageBitmap(mBitmap);
                                            mProgressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable drawable) {
                                            super.onLoadFailed(drawable);
                                            // After the second failure there are no more attempts:
                                            // the toast is shown and the spinner is hidden,
                                            // leaving the image empty.
                                            ExtraHelper.showToast(ImageViewActivity.this, "Problem Occured While Fetching Photo, Go Back And Try Again", Toast.LENGTH_LONG);
                                            mProgressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable drawable) {
                                        }
                                    });
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {
                        }
                    });

        }
        // The counter is 1-based. Example: mPosition 2 in a list of 5 shows "3/5".
        if (hasMoreMedia) {
            if (isStory)
                mTxtPageNumber.setText(String.valueOf(mPosition + 1) + "/" + String.valueOf(storyList.size()));
            else
                mTxtPageNumber.setText(String.valueOf(mPosition + 1) + "/" + String.valueOf(postTvList.size()));
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping mPosition in step with the visible page is what makes getUrlAndPostId
                // act on the page the user sees.
                mPosition = position;
                if (isStory)
                    mTxtPageNumber.setText(String.valueOf(mPosition + 1) + "/" + String.valueOf(storyList.size()));
                else
                    mTxtPageNumber.setText(String.valueOf(mPosition + 1) + "/" + String.valueOf(postTvList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Turns pages around their vertical axis as they slide. A page one width to the
                // left (position -1) gets 30 degrees, one width to the right gets -30, and the
                // centred page gets 0.
                page.setRotationY(position * -30);
            }
        });

    }

    /**
     * Wires the save, share, repost, back and caption controls. The three action handlers follow
     * the same check order: current URL, network, then an existing file.
     */
    private void setClickEvent() {
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run first so that mDownloadURL, postId and isVideo match the visible page;
                // outside pager mode it leaves them as set at start.
                getUrlAndPostId();
                // The URL is still null when no "url" extra was passed and neither onResponse nor
                // getUrlAndPostId has set it.
                if (mDownloadURL != null) {
                    if (ExtraHelper.isNetwork(ImageViewActivity.this)) {
                        File file;
                        // Same relative path that downloadFromLink writes to. Example: strUsername
                        // "ann" and postId "123" give Downloads/<app name>/ann123.jpg.
                        if (isVideo)
                            file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".mp4");
                        else
                            file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".jpg");
                        // An existing file means the item was saved before, so the snackbar is
                        // shown without downloading again.
                        if (!file.exists()) {
                            // The flags are set before the download is queued so that the
                            // completion broadcast finds save mode.
                            isSave = true;
                            isShare = false;
                            isRepost = false;
                            ExtraHelper.showToast(ImageViewActivity.this, "Download Started", Toast.LENGTH_SHORT);
                            showAdInterstitial();
                            downloadFromLink(mDownloadURL);
                        } else {
                            showSnackBar();
                        }
                    } else
                        ExtraHelper.showToast(ImageViewActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(ImageViewActivity.this, "Image/Video Not Loaded, Please Try Again Later", Toast.LENGTH_SHORT).show();
                }

            }
        });

        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUrlAndPostId();
                if (mDownloadURL != null) {
                    if (ExtraHelper.isNetwork(ImageViewActivity.this)) {
                        File file;
                        if (isVideo)
                            file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".mp4");
                        else
                            file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".jpg");
                        // When the file is missing, VideoShare queues the download and onComplete
                        // calls shareVideo when it finishes; otherwise the existing file is shared
                        // at once.
                        if (!file.exists()) {
                            isSave = false;
                            isShare = true;
                            isRepost = false;
                            new VideoShare().execute();
                        } else {
                            shareVideo();
                        }

                    } else
                        ExtraHelper.showToast(ImageViewActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(ImageViewActivity.this, "Photo/Video Not Loaded, Please Try Again Later", Toast.LENGTH_SHORT).show();

                }


            }
        });

        txtRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUrlAndPostId();
                if (mDownloadURL != null) {
                    if (ExtraHelper.isNetwork(ImageViewActivity.this)) {
                        File file;
                        if (isVideo)
                            file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".mp4");
                        else
                            file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".jpg");
                        // Works like share, except that VideoRepost queues the download and
                        // onComplete then calls repostVideo.
                        if (!file.exists()) {
                            isSave = false;
                            isShare = false;
                            isRepost = true;
                            new VideoRepost().execute();
                        } else {
                            repostVideo();
                        }
                    } else
                        ExtraHelper.showToast(ImageViewActivity.this, getString(R.string.no_internet), Toast.LENGTH_LONG);
                } else {
                    Toast.makeText(ImageViewActivity.this, "Image/Video Not Loaded, Please Try Again Later", Toast.LENGTH_SHORT).show();

                }


            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the onBackPressed override, so the interstitial logic also applies
                // to this control.
                onBackPressed();
            }
        });
        txtCaption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full caption to DescriptionAcivity, which opens with a slide-up
                // animation while this screen stays in place.
                Intent intent = new Intent(ImageViewActivity.this, DescriptionAcivity.class);
                intent.putExtra("caption", strCaption);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }
        });
    }

    /**
     * Queues a download of the given URL into the public Downloads directory under the app name.
     * It is called on the main thread for save and from the AsyncTask threads for share and
     * repost. It returns as soon as the request is queued.
     */
    public void downloadFromLink(String downloadUrl) {
        DownloadManager downloadManager = (DownloadManager) ImageViewActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Above HONEYCOMB_MR2, the notification stays visible after completion. Below that, it is
        // shown only while running.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        // This title is replaced just below, so the final title is "<strUsername>'s video" or
        // "<strUsername>'s photo".
        request.setTitle(postId);
        String fileName;
        if (isVideo) {
            // Java string concatenation turns a null strUsername or postId into "null", and the
            // click handlers build the same name, so the existence check still matches.
            fileName = strUsername + postId + ".mp4";
            request.setTitle(strUsername + "'s video");
        } else {
            fileName = strUsername + postId + ".jpg";
            request.setTitle(strUsername + "'s photo");

        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getString(R.string.app_name) + "/" + fileName);
        request.setDescription(getString(R.string.app_name) + "/" + fileName);
        // Lets the media scanner index the finished file so it appears in gallery apps.
        request.allowScanningByMediaScanner();
        // The id returned by enqueue is not kept, which is why onComplete cannot tell one download
        // from another.
        downloadManager.enqueue(request);

    }

    /**
     * Builds the users/<userid>/ URL on InstaExtraHelper.BASEURL and asks for it through the
     * Retrofit instance from getHeader. A null instance ends with a toast; otherwise this activity
     * receives the result as the Callback.
     */
    private void loadProfilePhoto(String userid) {
        String url = InstaExtraHelper.BASEURL + "users/" + userid + "/";
        Retrofit retrofit = InstaExtraHelper.getHeader(ImageViewActivity.this, url);
        if (retrofit != null) {
            ApiSerData serData = retrofit.create(ApiSerData.class);
            Call<ModelUser> call = serData.loadDp();
            // Runs asynchronously; Retrofit on Android delivers onResponse or onFailure on the
            // main thread, so the views can be updated there directly.
            call.enqueue(this);
        } else {
            mProgressBar.setVisibility(View.GONE);
            ExtraHelper.showToast(this, "Problem occured while fetching dp, go back  try again", Toast.LENGTH_LONG);
        }
    }

    /**
     * Takes the picture URL and id from the response and loads the picture with one retry, using
     * the same pattern as the single-picture path in initial().
     */
    @Override
    public void onResponse(Call<ModelUser> call, Response<ModelUser> response) {
        try {
            if (response.isSuccessful() && response.body() != null) {

                // A null anywhere in this getter chain throws, and the catch below turns that into
                // the same toast as an unsuccessful response.
                String imgUrl = response.body().getUser().getHdProfilePicUrlInfo().getUrl();
                // The picture id becomes postId, so a saved file is named strUsername followed by
                // this id.
                postId = response.body().getUser().getProfile_pic_id();

                // Set before the load starts, so save, share and repost work even if Glide fails
                // to show the picture.
                mDownloadURL = imgUrl;
                Glide.with(this)
                        .asBitmap()
                        .load(imgUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                mBitmap = resource;
                                mImgFull.setImageBitmap(mBitmap);
                                mProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable drawable) {
                                super.onLoadFailed(drawable);
                                // Second and last attempt; a further failure only shows a toast
                                // and hides the spinner.
                                Glide.with(ImageViewActivity.this)
                                        .asBitmap()
                                        .load(imgUrl)
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                mBitmap = resource;
                                                mImgFull.setImageBitmap(mBitmap);
                                                mProgressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable drawable) {
                                                super.onLoadFailed(drawable);
                                                ExtraHelper.showToast(ImageViewActivity.this, "Problem Occured While Fetching Dp, Go Back And Try Again", Toast.LENGTH_LONG);
                                                mProgressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable drawable) {
                                            }
                                        });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {
                            }
                        });
            } else {
                mProgressBar.setVisibility(View.GONE);
                ExtraHelper.showToast(this, "Problem Occured While Fetching Dp, Go Back And Try Again", Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            mProgressBar.setVisibility(View.GONE);
            ExtraHelper.showToast(this, "Problem Occured While Fetching Dp, Go Back And Try Again", Toast.LENGTH_LONG);
        }
    }

    /**
     * Called for network or conversion errors, where no response object exists.
     */
    @Override
    public void onFailure(Call<ModelUser> call, Throwable t) {
        mProgressBar.setVisibility(View.GONE);
        ExtraHelper.showToast(this, "Problem occured while fetching dp, go back  try again", Toast.LENGTH_LONG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Downloads that are still running go on in
        // DownloadManager but no longer trigger any action here.
        unregisterReceiver(onComplete);
    }

    /**
     * Runs on the main thread when a completion broadcast arrives. The flags are not reset
     * afterwards, so they stay as the last click left them until the next action click.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (isSave) {
                showSnackBar();
            } else if (isShare)
                shareVideo();
            else if (isRepost)
                repostVideo();
        }
    };

    /**
     * A non-static inner class, so it reads the activity's isStory to choose between the two
     * lists.
     */
    public class CustomPagerAdapter extends FragmentPagerAdapter {
        List<Edge> mPostTvItems;
        List<Item> mStoryItems;
        private Context mContext;
        LayoutInflater inflater;


        public CustomPagerAdapter(Context mContext, List<Edge> postTvItems, List<Item> storyItems, FragmentManager fm) {
            super(fm);
            this.mContext = mContext;
            this.mPostTvItems = postTvItems;
            this.mStoryItems = storyItems;
            this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // The page count follows isStory. Example: 4 story items and an empty post list give 4
            // pages when isStory is true.
            if (isStory)
                return mStoryItems.size();
            else
                return mPostTvItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (isStory) {
                // A story item with video versions gets a VideoFragment with the first version's
                // URL under "vidurl"; otherwise it gets an ImageFragment with the first image
                // candidate under "picurl". getUrlAndPostId makes the same choice, so the download
                // matches the page shown.
                if (mStoryItems.get(position).getVideoVersions() != null) {
                    String videoUrl = mStoryItems.get(position).getVideoVersions().get(0).getUrl();
                    Bundle bundle = new Bundle();
                    bundle.putString("vidurl", videoUrl);
                    VideoFragment videoFragment = new VideoFragment();
                    videoFragment.setArguments(bundle);
                    return videoFragment;
                } else {
                    String imageUrl = mStoryItems.get(position).getImageVersions2().getCandidates().get(0).getUrl();
                    Bundle bundle = new Bundle();
                    bundle.putString("picurl", imageUrl);
                    ImageFragment imageFragment = new ImageFragment();
                    imageFragment.setArguments(bundle);
                    return imageFragment;
                }
            } else {
                // Posts use the node's own isVideo flag instead of a null check.
                if (mPostTvItems.get(position).getNode().getIsVideo()) {
                    String videoUrl = mPostTvItems.get(position).getNode().getVideo_url();
                    Bundle bundle = new Bundle();
                    bundle.putString("vidurl", videoUrl);
                    VideoFragment videoFragment = new VideoFragment();
                    videoFragment.setArguments(bundle);
                    return videoFragment;
                } else {
                    String imageUrl = mPostTvItems.get(position).getNode().getDisplayUrl();
                    Bundle bundle = new Bundle();
                    bundle.putString("picurl", imageUrl);
                    ImageFragment imageFragment = new ImageFragment();
                    imageFragment.setArguments(bundle);
                    return imageFragment;
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed whenever
            // notifyDataSetChanged is called, so all pages are rebuilt.
            return POSITION_NONE;
        }

    }

    /**
     * Sends the downloaded file to any app through a chooser. It is called directly when the file
     * exists, or from onComplete after VideoShare, which is why it dismisses the progress dialog
     * first.
     */
    private void shareVideo() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        File file;
        try {
            Uri mUri;
            if (isVideo) {
                // The path uses postId and isVideo as the last click left them, not values read
                // again from the page shown now.
                file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".mp4");
            } else {
                file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".jpg");
            }
            if (file.exists()) {
                // The authority "<package>.provider" must match a FileProvider declared for this
                // app, and the file must lie under one of its configured paths, or this call
                // throws and the catch shows the toast.
                mUri = FileProvider.getUriForFile(ImageViewActivity.this,
                        getApplicationContext()
                                .getPackageName() + ".provider",
                        file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (isVideo)
                    shareIntent.setType("video/*");
                else
                    shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
                // Grants the receiving app temporary read access to the content URI; without it
                // the target could not open the file.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            } else {
                ExtraHelper.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            ExtraHelper.showToast(ImageViewActivity.this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Same steps as shareVideo, except that setPackage limits the chooser to one target app, so
     * without that app installed no share target appears.
     */
    private void repostVideo() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        try {
            File file;
            if (isVideo) {
                file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".mp4");
            } else {
                file = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name) + "/" + strUsername + postId + ".jpg");
            }
            if (file.exists()) {
                Uri mUri = FileProvider.getUriForFile(ImageViewActivity.this,
                        getApplicationContext()
                                .getPackageName() + ".provider",
                        file);
                if (null != mUri) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    if (isVideo)
                        shareIntent.setType("video/*");
                    else
                        shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
                    shareIntent.setPackage("com.instagram.android");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share To Instagram."));
                }
            } else {
                ExtraHelper.showToast(this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            ExtraHelper.showToast(ImageViewActivity.this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Confirms a finished or earlier save; its VIEW action opens SavedActivity.
     */
    public void showSnackBar() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), "Download Completed", Snackbar.LENGTH_LONG).setAction("VIEW", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImageViewActivity.this, SavedActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);

            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.buttoncolor));
        View snackbarView = snackbar.getView();
        // The message view inside the Snackbar is found by the library's snackbar_text id so that
        // its colour can be changed.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.color_white));
        snackbar.show();
    }

    /**
     * In pager mode it points mDownloadURL, postId and isVideo at the item at mPosition and
     * returns isVideo; in the other modes it changes nothing and returns false. Example: mPosition
     * 1 on a story list whose second item has video versions sets isVideo to true.
     */
    public boolean getUrlAndPostId() {
        if (!isDp && hasMoreMedia) {
            if (isStory) {
                if (storyList.get(mPosition).getVideoVersions() != null) {
                    mDownloadURL = storyList.get(mPosition).getVideoVersions().get(0).getUrl();
                    postId = storyList.get(mPosition).getId();
                    isVideo = true;
                } else {
                    mDownloadURL = storyList.get(mPosition).getImageVersions2().getCandidates().get(0).getUrl();
                    postId = storyList.get(mPosition).getId();
                    isVideo = false;
                }
            } else {
                if (postTvList.get(mPosition).getNode().getIsVideo()) {
                    mDownloadURL = postTvList.get(mPosition).getNode().getVideo_url();
                    postId = postTvList.get(mPosition).getNode().getId();
                    isVideo = true;
                } else {
                    mDownloadURL = postTvList.get(mPosition).getNode().getDisplayUrl();
                    postId = postTvList.get(mPosition).getNode().getId();
                    isVideo = false;
                }
            }
            return isVideo;
        } else {
            return false;
        }
    }

    private void showAdInterstitial() {
        // If an ad is pending, the full-screen ad from showFullFacebookAd is tried first and
        // showAdBig second; if both return false, the pending flag is cleared. Once at least 10
        // screens have been opened, only showAdBig is tried. Otherwise the rating dialog may be
        // offered instead.
        if (ExtraHelper.isAdOpened || ExtraHelper.adCounterOpenImageVideo >= 10) {
            if (ExtraHelper.isAdOpened) {
                if (!ExtraHelper.showFullFacebookAd()) {
                    if (!ExtraHelper.showAdBig()) {
                        ExtraHelper.isAdOpened = false;

                    }
                }
            } else {
                if (!ExtraHelper.showAdBig()) {
                    ExtraHelper.isAdOpened = false;
                }
            }
        } else {
            if (ExtraHelper.getStringPref(this, "israte").equals("true")) {
                MainActivity.giveRateDialog(this, false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While an ad is pending, back shows it instead of leaving. Leaving becomes possible only
        // once isAdOpened is false, for example after showAdInterstitial has cleared it because no
        // ad could be shown.
        if (ExtraHelper.isAdOpened) {
            showAdInterstitial();
        } else {
            super.onBackPressed();
            // The exit animation is wrapped in a try so that a failure there cannot affect the
            // activity that is closing.
            try {
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The progress dialog shown here is dismissed by repostVideo when the download completes, or by
     * onCancelled when it cannot be queued. doInBackground only enqueues the request, and
     * DownloadManager does the transfer.
     */
    private class VideoRepost extends AsyncTask<String, String, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground; setCanceledOnTouchOutside(false)
            // keeps a stray tap from hiding the dialog while the download is pending.
            pDialog.setMessage("Reposting, Please Wait...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            try {
                // Only queues the request, so the task ends almost at once while the transfer
                // continues in DownloadManager.
                downloadFromLink(mDownloadURL);
            } catch (Exception ex) {
                // cancel(false) causes onCancelled to run instead of onPostExecute once this
                // method returns.
                cancel(false);
            }
            return null;
        }

        /**
         * Left empty because the dialog must stay up until the completion broadcast reaches
         * repostVideo.
         */
        @Override
        protected void onPostExecute(List<String> strings) {


        }

        // The download could not be queued, so no completion will dismiss the dialog.
        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            ExtraHelper.showToast(ImageViewActivity.this, "Try Again Or Later, Can't share to Instagram! Error!", Toast.LENGTH_LONG);
        }
    }

    /**
     * The progress dialog shown here is dismissed by shareVideo when the completion broadcast
     * arrives, or by onCancelled when the download cannot be queued.
     */
    private class VideoShare extends AsyncTask<String, String, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same flow as VideoRepost; only the message differs, and shareVideo rather than
            // repostVideo dismisses the dialog.
            pDialog.setMessage("Sharing, Please wait...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            try {
                // Queues the download off the main thread; a failure to queue leads to
                // onCancelled.
                downloadFromLink(mDownloadURL);
            } catch (Exception ex) {
                cancel(false);
            }
            return null;
        }

        /**
         * Nothing is done here, because queuing the request does not mean the file is ready to
         * share.
         */
        @Override
        protected void onPostExecute(List<String> strings) {


        }

        // The download could not be queued, so no completion will dismiss the dialog.
        @Override
        protected void onCancelled() {
            pDialog.dismiss();
            ExtraHelper.showToast(ImageViewActivity.this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
        }
    }
}
