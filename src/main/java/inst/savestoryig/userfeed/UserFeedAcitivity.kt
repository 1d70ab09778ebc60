/*
 * Shows a paged feed of posts in a list and lets the user save or share each post's media. Each
 * page is fetched on a background coroutine and appended on the UI thread, and a scroll listener
 * asks for the next page. Save and share both go through downloadProcess. It builds a path under
 * the public Downloads folder from the user name and item id. If that file exists it acts at once;
 * otherwise it queues a DownloadManager request. The flags isSave, isShare and isRepost are set
 * before each request and cleared when the progress dialog is dismissed; they tell the completion
 * receiver whether to show a snackbar or share the file held in file.
 */
package inst.savestoryig.userfeed

import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import inst.savestoryig.ExtraHelper
import inst.savestoryig.R
import inst.savestoryig.fragments.SavedActivity
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserFeedAcitivity : AppCompatActivity(), PaginationAdapterCallback {

    var adapter: FeedAdapter? = null

    var downloadRequestView: View? = null

    /**
     * Copied from each successful page in showPage; isLastPage is kept as its inverse and is the
     * value the scroll listener reads.
     */
    var hasNextPage: Boolean? = true

    var instaUtils: InstaUtils? = null

    /**
     * End cursor of the last page shown, passed to getUserFeed; it starts null for the first
     * request and stays unchanged after a failed page, so a retry asks for the same page again.
     */
    var cursor: String? = null

    /**
     * Set true when the scroll listener asks for more, back to false as soon as any page result
     * arrives.
     */
    var isLoading = false

    var isLastPage = false



    private var feedNodeList: ArrayList<FeedNodeModel>? = null

    var mAdMobAdView: AdView? = null

    var isSave = false

    var isShare = false

    var isRepost = false

    private var dialog: Dialog? = null

    /**
     * Target of the latest share request, read later by shareRepostVideo; a new request made
     * before the previous download completes replaces it.
     */
    var file: File? = null

    private var selectedPost: FeedNodeModel? = null

    /**
     * Assigned on the first queued download; until then the completion receiver returns early in
     * save mode.
     */
    var downloadManager: DownloadManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_user_feed)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.title = "TimeLine"
        }

        dialog = ProgressDialogCustom.progressDialog(this)
        // Clearing the flags on dismiss means a completion broadcast arriving after the user
        // closes the dialog neither shares nor shows a snackbar.
        dialog!!.setOnDismissListener {
            isSave = false
            isShare = false
            isRepost = false
        }

        loadAd()

        // Registered before any download can be queued so every completion reaches onComplete;
        // onDestroy unregisters it.
        registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        instaUtils = InstaUtils(this)

        // Pull-to-refresh fetches the next page with the current cursor and appends it rather than
        // reloading from the start; the spinner is hidden at once, not when the page arrives.
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener {
            loadNextPage()
            findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
        }


        feedNodeList = ArrayList()
        // The first callback saves a post, the second shares it, with the repost flag choosing the
        // Instagram-only share, and the third does nothing.
        adapter = FeedAdapter(feedNodeList!!, { post ->
            downloadFile(post)
        }, { post, repost, currentPosition ->
            if (repost) {
                sharePost(post, true, currentPosition)
            } else {
                sharePost(post, false, currentPosition)

            }


        }, {
        }, this)


        val layoutManager = LinearLayoutManager(this)

        val userListRecyclerView = findViewById<RecyclerView>(R.id.userListRecyclerView)

        userListRecyclerView.layoutManager = layoutManager

        userListRecyclerView.adapter = adapter

        userListRecyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun loadMoreItems() {
                isLoading = true
                loadNextPage()
            }

            override val totalPageCount: Int
                get() = 10

            override val isInLastPage: Boolean
                get() = isLastPage

        })

        userListRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }
        })

        // First request, made with cursor still null.
        loadNextPage()


    }

    fun loadNextPage() {
        // The fetch runs on the coroutine's background dispatcher, and the result is posted back
        // with runOnUiThread because showPage changes the adapter.
        GlobalScope.launch {
            val page = instaUtils!!.getUserFeed(cursor)
            runOnUiThread { showPage(page) }
        }

    }

    /**
     * Appends a fetched page behind the posts so far and keeps the paging state and the footer in
     * step: a footer while more pages follow, its retry when the page could not be had.
     */
    private fun showPage(page: FeedModel) {
        isLoading = false
        // A page with null items counts as a failure: the footer is added only when absent, so
        // repeated failures do not stack footers, and it is switched to its retry state.
        if (page.feedItems == null) {
            if (adapter?.isLoadingAdded != true) adapter?.addLoadingFooter()
            adapter?.showRetry(true, null)
            return
        }
        // The old footer is removed before appending so it stays last. For example, a page of 12
        // items with hasNextPage true removes the footer, appends 12 rows and adds it back after
        // them; with hasNextPage false no footer returns and isLastPage stops paging.
        if (adapter?.isLoadingAdded == true) adapter?.removeLoadingFooter()
        adapter?.addAll(page.feedItems!!)
        cursor = page.endCursor
        hasNextPage = page.hasNextPage
        isLastPage = !page.hasNextPage
        if (page.hasNextPage) adapter?.addLoadingFooter()
    }


    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        mAdMobAdView = findViewById<AdView>(R.id.admob_adview_home)
        mAdMobAdView!!.loadAd(adRequest)
    }

    override fun retryPageLoad() {

        loadNextPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        (adapter as FeedAdapter).pauseAllPlayers()
        // Taking the adapter away recycles every row, which releases their players.
        findViewById<RecyclerView>(R.id.userListRecyclerView).adapter = null
        // Pairs with the registration in onCreate.
        unregisterReceiver(onComplete)
    }


    fun downloadFile(post: FeedNodeModel?, isShare: Boolean = false, view: View? = null) {
        // Save mode makes the receiver wait until no download is pending before the snackbar;
        // downloadProcess branches on these fields.
        isSave = true
        this.isShare = false
        isRepost = false

        downloadProcess(post, 0, true)
    }

    fun sharePost(post: FeedNodeModel?, isOnlyInsta: Boolean = false, currentPosition: Int = 0, view: View? = null) {
        isSave = false
        isShare = true
        // When true, shareRepostVideo limits the send intent to the Instagram package.
        isRepost = isOnlyInsta
        downloadProcess(post, currentPosition, false)
    }

    /**
     * Dispatches on __typename: GraphSidecar has several children, while GraphVideo and GraphImage
     * have one file each; a null post or any other type does nothing. Each file path is
     * Downloads/<app_name>/<userName><id>.mp4 or .jpg, for example u42.mp4 for user u and id 42.
     * This matches the relative path later given to DownloadManager, so an earlier download is
     * found here.
     */
    fun downloadProcess(post: FeedNodeModel?, pos: Int, save: Boolean) {
        if (post?.__typename == "GraphSidecar") {
            if (isSave) {
                ExtraHelper.showToast(this, "Download Started", Toast.LENGTH_SHORT)
                // Stays true only when every item of the post is already on disk
                var isExist = true
                // Saving a sidecar queues only the children not yet on disk, so a repeated save
                // downloads only what is missing.
                for (child in post.feedNodeModel!!) {
                    if (child.isVideo!!) {
                        val path =
                            Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                                R.string.app_name
                            ) + "/" + post.userName + child.id + ".mp4"

                        val image = File(path)

                        if (!image.exists()) {
                            isExist = false
                            downloadFromLink(
                                child.sourceUrl,
                                getString(R.string.app_name) + "/" + post.userName + child.id + ".mp4"
                            )
                        }
                    } else {
                        val path =
                            Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                                R.string.app_name
                            ) + "/" + post.userName + child.id + ".jpg"

                        val image = File(path)

                        if (!image.exists()) {
                            isExist = false
                            downloadFromLink(
                                child.sourceUrl,
                                getString(R.string.app_name) + "/" + post.userName + child.id + ".jpg"
                            )
                        }
                    }
                }


                // No download was queued, so no completion broadcast will come and the snackbar is
                // shown here.
                if (isExist) {
                    showSnackBar()
                }

            } else {
                // Sharing a sidecar handles only the child at pos; while it downloads, the dialog
                // stays up until the receiver dismisses it and shares.
                if (post?.feedNodeModel!![pos].isVideo!!) {
                    val path =
                        Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                            R.string.app_name
                        ) + "/" + post.userName + post.feedNodeModel!![pos].id + ".mp4"

                    file = File(path)

                    if (!file!!.exists()) {
                        downloadFromLink(
                            post.feedNodeModel!![pos].sourceUrl,
                            getString(R.string.app_name) + "/" + post.userName + post.feedNodeModel!![pos].id + ".mp4"
                        )
                        dialog!!.show()
                    } else if (file!!.exists()) {
                        shareRepostVideo()
                    }
                } else {
                    val path =
                        Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                            R.string.app_name
                        ) + "/" + post.userName + post.feedNodeModel!![pos].id + ".jpg"
                    file = File(path)

                    if (!file!!.exists()) {
                        downloadFromLink(
                            post.feedNodeModel!![pos].sourceUrl,
                            getString(R.string.app_name) + "/" + post.userName + post.feedNodeModel!![pos].id + ".jpg"
                        )
                        dialog!!.show()
                    } else if (file!!.exists()) {
                        shareRepostVideo()
                    }
                }
            }
        } else if (post?.__typename == "GraphVideo") {
            val path =
                Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                    R.string.app_name
                ) + "/" + post.userName + post.id + ".mp4"

            file = File(path)

            // An existing file is used at once: saving just confirms, sharing sends it without
            // downloading again.
            if (file!!.exists()) {
                if (isSave) {
                    showSnackBar()
                } else {
                    shareRepostVideo()

                }

            } else {
                downloadFromLink(
                    post.sourceUrl,
                    getString(R.string.app_name) + "/" + post.userName + post.id + ".mp4"
                )
                if (isSave) {
                    ExtraHelper.showToast(this, "Download Started", Toast.LENGTH_SHORT)

                } else {
                    dialog!!.show()

                }
            }
        } else if (post?.__typename == "GraphImage") {
            val path =
                Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                    R.string.app_name
                ) + "/" + post.userName + post.id + ".jpg"

            file = File(path)

            if (file!!.exists()) {
                if (isSave) {
                    showSnackBar()
                } else {
                    shareRepostVideo()

                }
            } else {
                downloadFromLink(
                    post.sourceUrl,
                    getString(R.string.app_name) + "/" + post.userName + post.id + ".jpg"
                )
                if (isSave) {
                    ExtraHelper.showToast(this, "Download Started", Toast.LENGTH_SHORT)

                } else {
                    dialog!!.show()

                }
            }
        }

    }

    /**
     * absoluteFile is a path relative to the public Downloads folder and also serves as the
     * notification title.
     */
    fun downloadFromLink(url: String?, absoluteFile: String) {
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(
            downloadUri
        )
        // HONEYCOMB_MR2 is API 13; above it the notification stays visible after the download
        // completes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
        } else {
            request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE
            )
        }
        request.setTitle(absoluteFile)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, absoluteFile)
        request.setDescription(getString(R.string.app_name) + "/" + absoluteFile)
        request.allowScanningByMediaScanner()

        downloadManager!!.enqueue(request) // enqueue puts the download request in the queue.


    }



    /**
     * In save mode the receiver waits for the last active download. A sidecar with three missing
     * items gives three broadcasts, and only the one that finds no pending, running or paused
     * download shows the snackbar.
     */
    var onComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            if (isSave) {
                try {
                    val query = DownloadManager.Query()
                    query.setFilterByStatus(
                        DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED
                    )
                    if (downloadManager == null) {
                        return
                    } else {
                        val cursor: Cursor? = downloadManager!!.query(query)
                        if (cursor != null && cursor.count > 0) { // Some downloads are still in progress
                            cursor.close()
                            return
                        } else { // All downloads have finished
                            cursor?.close()
                            showSnackBar()
                        }
                    }
                } catch (error: Exception) {
                }
            } else if (isShare || isRepost) {
                dialog?.dismiss()
                shareRepostVideo()
            }


        }
    }


    fun showSnackBar() {
        // The VIEW action opens SavedActivity with a slide-in transition.
        Snackbar.make(findViewById<View>(R.id.coordinator), "Download Completed", Snackbar.LENGTH_SHORT)
            .setAction("VIEW", object : View.OnClickListener {
                override fun onClick(v: View?) {

                    val intent = Intent(
                        this@UserFeedAcitivity,
                        SavedActivity::class.java
                    )
                    startActivity(intent)
                    overridePendingTransition(R.anim.left_in, R.anim.left_out)

                }
            }).also {
                // Recolours the action and message text after the snackbar is built, before it is
                // shown.
                it.setActionTextColor(resources.getColor(R.color.buttoncolor))
                val snackbarView = it.view
                val textView =
                    snackbarView.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(resources.getColor(R.color.color_white))
            }.show()
    }

    private fun shareRepostVideo() {

        try {
            if (file!!.exists()) {

                // The content URI uses the authority packageName + ".provider", so the file must
                // lie under a root that provider is configured to serve.
                val uri = FileProvider.getUriForFile(this@UserFeedAcitivity, applicationContext.packageName + ".provider", file!!)

                val intent = Intent(Intent.ACTION_SEND)
                // The MIME type is chosen from the extension, so an .mp4 is sent as video and
                // anything else as an image.
                if (file!!.extension.contains("mp4")) {

                    intent.type = "video/*"
                } else {
                    intent.type = "image/*"
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri)

                if (isRepost) {
                    intent.setPackage("com.instagram.android")
                }

                // Without this grant the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                startActivity(Intent.createChooser(intent, "Share"))

            } else {
                // Reached when the file is absent, for example after a failed download.
                ExtraHelper.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG)
            }

        } catch (error: Exception) {
            // Any exception, such as getUriForFile rejecting a path outside the provider's roots,
            // ends in the same toast.
            ExtraHelper.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG)
        }


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The up arrow enabled in onCreate acts as back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
