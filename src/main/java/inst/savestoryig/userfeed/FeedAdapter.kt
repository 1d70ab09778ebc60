/*
 * Feeds a RecyclerView with posts from a growing list, drawing each post as an album pager, a
 * video player or a single image according to its __typename. While a page is being fetched, the
 * last row is a loading or retry footer. The list comes from the caller and is changed through
 * add, remove and the footer helpers, and each of these notifies the view of the exact row it
 * changed. Players are built in onBindViewHolder, paused when a row detaches and released when it
 * is recycled. viewList tracks the live rows by position, so pauseAllPlayers can stop all of them
 * at once.
 */
package inst.savestoryig.userfeed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import de.hdodenhof.circleimageview.CircleImageView

import inst.savestoryig.R
import inst.savestoryig.StoryActivity

import java.util.Date

import org.ocpsoft.prettytime.PrettyTime

/**
 * The caller owns the dataset, and getItemCount and the pagination helpers force-unwrap it, so it
 * has to be non-null before the adapter is attached. Download, share and profile taps go out
 * through the lambdas, and mCallback is asked to retry a failed page load.
 */
class FeedAdapter(
    private val myDataset: ArrayList<FeedNodeModel>?,
    val onDownloadClick: ((FeedNodeModel) -> Unit),
    val onShareClick: ((FeedNodeModel, Boolean, Int) -> Unit),
    val onOpenProfile: ((FeedNodeModel) -> Unit),
    private val mCallback: PaginationAdapterCallback? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first holder is
     * created. The clipboard, the player builders and openStoryPage all rely on it.
     */
    private var context: Context? = null
    /**
     * When true, the last element of myDataset is a placeholder model, and getItemViewType draws
     * it as the footer instead of a post.
     */
    var isLoadingAdded = false
    /**
     * Set by showRetry. It decides whether the footer shows the error layout with errorMsg or the
     * progress bar.
     */
    private var retryPageLoad = false
    private var errorMsg: String? = null
    private var onItemClickListener: AdapterView.OnItemClickListener? = null
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val LOADING = 1
    private var ITEM = 0
    var hideDownloadButton = false

    /**
     * Footer row. A tap on either the retry button or the error layout flips it back to the
     * spinner and then asks the callback for the page again.
     */
    inner class LoadingVH(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val mProgressBar: ProgressBar = itemView.findViewById(R.id.loadmore_progress)
        val mRetryBtn: ImageButton = itemView.findViewById(R.id.loadmore_retry)
        val mErrorTxt: TextView = itemView.findViewById(R.id.loadmore_errortxt)
        val mErrorLayout: LinearLayout = itemView.findViewById(R.id.loadmore_errorlayout)

        init {
            mRetryBtn.setOnClickListener(this)
            mErrorLayout.setOnClickListener(this)
        }
        override fun onClick(view: View) {
            when (view.id) {
                R.id.loadmore_retry,
                R.id.loadmore_errorlayout -> {
                    // Clears the retry flag and rebinds the last row before the callback starts
                    // loading, so the spinner shows during the new attempt. Passing null keeps the
                    // last errorMsg.
                    showRetry(false, null)
                    mCallback?.retryPageLoad()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder: RecyclerView.ViewHolder
        context = parent.context
        if (viewType == LOADING) {
            val view = inflater.inflate(R.layout.item_loading_feed, parent, false)
            viewHolder = LoadingVH(view)
        } else {
            val view = inflater.inflate(R.layout.item_feed_list, parent, false)
            viewHolder = FeedViewHolder(view)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return myDataset!!.size
    }

    /**
     * Only the last row can be the footer, and only while isLoadingAdded is set. For example, with
     * 11 elements and the flag set, positions 0 to 9 are ITEM and 10 is LOADING. With the flag
     * cleared, all 11 are ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == myDataset!!.size - 1 && isLoadingAdded)
            LOADING
        else
            ITEM
    }

    /**
     * currentPos holds the page the album pager is showing, so the share taps can pass it on. Rows
     * that are not albums leave it at whatever value it had last.
     */
    inner class FeedViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        var currentPos = 0
    }

    /**
     * Looks up every child by id on each bind and sets visibility for all three media views in
     * each branch, because a recycled holder may have shown a different kind of post last time.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == LOADING) {
            val loadingVH = (holder as LoadingVH)
            if (retryPageLoad) {
                loadingVH.mErrorLayout.visibility = View.VISIBLE
                loadingVH.mProgressBar.visibility = View.GONE

                // Falls back to the generic string when showRetry was never given a message.
                loadingVH.mErrorTxt.text = if (errorMsg != null)
                    errorMsg
                else
                    context?.getString(R.string.error_msg_unknown)

            } else {
                loadingVH.mErrorLayout.visibility = View.GONE
                loadingVH.mProgressBar.visibility = View.VISIBLE
            }
        } else {
            val viewHolder=holder as FeedViewHolder

            val img = viewHolder.rootView.findViewById<CircleImageView>(R.id.img_item_feed_head)

            img.loadFromUrl(myDataset?.get(position)?.userProfilePicture , true)

            val username =
                viewHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_username)

            username.text = myDataset?.get(position)?.userName

            val expandableText =
                viewHolder.rootView.findViewById<ExpandableTextView>(R.id.expandable_text)

            expandableText.text = myDataset?.get(position)?.text

            val txtCopyVisibility =
                viewHolder.rootView.findViewById<TextView>(R.id.txtCopy)

            val expandCollapseVisibility =
                viewHolder.rootView.findViewById<ImageButton>(R.id.expand_collapse)

            // If text is null, trim() gives null and toString() gives "null", so the first test
            // fails and isNullOrEmpty catches it instead. A caption of only spaces, like "  ",
            // passes the first test, so blank captions also hide the copy and expand buttons.
            if (myDataset?.get(position)?.text?.trim().toString() == "" ||
                (myDataset?.get(position)?.text).isNullOrEmpty() ||
                (myDataset?.get(position)?.text) == null
            ) {

                txtCopyVisibility.visibility = View.GONE
                expandCollapseVisibility.visibility = View.GONE
            } else {

                txtCopyVisibility.visibility = View.VISIBLE
                expandCollapseVisibility.visibility = View.VISIBLE
            }

            // The listener captures the position from this bind. Rebinding the row replaces the
            // listener, so it always copies the caption the row currently shows.
            viewHolder.rootView.findViewById<TextView>(R.id.txtCopy).setOnClickListener {

                //Get ClipboardManager for copy text on clipboard
                val clipboard =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                //Initialize the clip data
                val clip = ClipData.newPlainText(
                    "Caption",
                    myDataset?.get(position)?.text
                )
                //Set clip data on clipboard
                clipboard.setPrimaryClip(clip)

                Toast.makeText(context, "Caption Copied", Toast.LENGTH_SHORT).show()
            }

            // Tapping the author row opens that user's stories through openStoryPage.
            viewHolder.rootView.findViewById<LinearLayout>(R.id.lin_item_feed_user).setOnClickListener {
                openStoryPage(myDataset?.get(position))
            }

            // liked is force-unwrapped, so every post model reaching this point needs a non-null
            // liked value.
            if (myDataset?.get(position)?.liked!!) {
                viewHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_like).setImageResource(
                    R.drawable.ic_likeblack
                )
            } else {
                viewHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_like).setImageResource(
                    R.drawable.ic_like_no
                )
            }

            //set time ago
            val prettyTime = PrettyTime()
            // The timestamp is in seconds and Date takes milliseconds. For example, 60 becomes
            // 60000 ms. PrettyTime then renders the gap between that instant and now as relative
            // text.
            val time = (myDataset?.get(position)?.timestamp)!! * 1000
            val date = Date(time)
            viewHolder.rootView.findViewById<TextView>(R.id.tv_item_feed_time).text = prettyTime.format(date)

            viewHolder.rootView.findViewById<ImageView>(R.id.img_download).setOnClickListener {
                onDownloadClick(myDataset[position])
            }

            // Both share icons pass the current album page. They differ only in the Boolean sent
            // to onShareClick.
            viewHolder.rootView.findViewById<ImageView>(R.id.img_zf).setOnClickListener {
                onShareClick(
                    myDataset[position], true,
                    viewHolder.currentPos
                )
            }

            viewHolder.rootView.findViewById<ImageView>(R.id.img_share).setOnClickListener {
                onShareClick(
                    myDataset[position], false,
                    viewHolder.currentPos
                )
            }

            // The icon is chosen from the state before toggle() runs. An expanded caption is about
            // to collapse, so it gets the expand-more icon, and the reverse for a collapsed one.
            viewHolder.rootView.findViewById<ImageButton>(R.id.expand_collapse).setOnClickListener {

                if (viewHolder.rootView.findViewById<ExpandableTextView>(R.id.expandable_text).isExpanded) {
                    viewHolder.rootView.findViewById<ImageButton>(R.id.expand_collapse).setImageResource(
                        R.drawable.ic_expand_more
                    )
                } else {
                    viewHolder.rootView.findViewById<ImageButton>(R.id.expand_collapse).setImageResource(
                        R.drawable.ic_expand_less
                    )
                }

                viewHolder.rootView.findViewById<ExpandableTextView>(R.id.expandable_text).toggle()
            }

            // Album post. The pager height keeps the post's aspect ratio at full screen width. For
            // example, a width of 1080 px with dimenHeight 1350 and dimenWidth 1080 gives 1080 ×
            // 1350 / 1080 = 1350 px.
            if (myDataset[position].__typename == "GraphSidecar") {
                val display: DisplayMetrics =
                    viewHolder.rootView.resources.displayMetrics
                val width = display.widthPixels
                val height = (width * myDataset[position].dimenHeight) /
                        myDataset[position].dimenWidth
                val imgIndexTextView =
                    viewHolder.rootView.findViewById<AppCompatTextView>(R.id.tv_item_feed_index)
                // The counter and currentPos start on the first page, where the new adapter puts
                // the pager; onPageSelected keeps them in step as the user swipes.
                viewHolder.currentPos = 0
                imgIndexTextView.text = "1/" + myDataset[position].feedNodeModel?.size
                imgIndexTextView.visibility = View.VISIBLE
                viewHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).layoutParams.height =
                    height
                // A new SliderPagerAdapter is built on every bind, so the pager starts again at
                // page 0, which matches the counter reset above.
                viewHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter =
                    SliderPagerAdapter(
                        viewHolder.rootView.context,
                        myDataset[position].feedNodeModel
                    )
                // A recycled holder drops the listener of its earlier album before adding this one.
                viewHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).clearOnPageChangeListeners()
                viewHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media)
                    .addOnPageChangeListener(object :
                        ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {}
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                        }
                        // Keeps currentPos and the counter on the selected page. The total is read
                        // from the live pager adapter's imageList, and the adapter's pausePlayer
                        // is then given the new page index.
                        override fun onPageSelected(position: Int) {
                            viewHolder.currentPos = position
                            val adapter =
                                viewHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter as SliderPagerAdapter
                            val size = adapter.imageList?.size
                            viewHolder.rootView.findViewById<AppCompatTextView>(R.id.tv_item_feed_index).text =
                                "${position + 1}/$size"

                            (viewHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter as SliderPagerAdapter).pausePlayer(
                                position
                            )
                        }
                    })

                // An album row shows no ExoPlayer. A player left from an earlier video bind of
                // this holder is released before the PlayerView is hidden.
                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.player?.release()
                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView).visibility = View.GONE
                viewHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_media).visibility =
                    View.GONE
                viewHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility =
                    View.VISIBLE

            } else if (myDataset[position].__typename == "GraphVideo") {

                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView).visibility =
                    View.VISIBLE
                viewHolder.rootView.findViewById<AppCompatTextView>(R.id.tv_item_feed_index).visibility =
                    View.GONE
                viewHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_media).visibility =
                    View.GONE
                viewHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility =
                    View.GONE

                // ZOOM fills the whole view and crops the video instead of letting it show
                // letterbox bars.
                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView).resizeMode =
                    AspectRatioFrameLayout.RESIZE_MODE_ZOOM

                // A recycled holder may still hold the player of an earlier video row.
                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.player?.release()
                //ExoPlayer library initialization
                val player = SimpleExoPlayer.Builder(context!!).build()

                // context is force-unwrapped here, which holds because onCreateViewHolder always
                // runs before a holder is bound.
                val userAgent = Util.getUserAgent(context!!, "mediaPlayerSample")
                val dataSourceFactory = DefaultDataSourceFactory(
                    context!!, userAgent
                )
                // With both reset flags false, the media is prepared from the start without
                // clearing any other player state. The player buffers here but does not start
                // playing because of the next step.
                player.prepare(
                    ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(myDataset[position].sourceUrl)),
                    false,
                    false
                )
                //paused playing video
                player.setPlayWhenReady(false)

                //set video player for our player view
                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView)
                    ?.setShutterBackgroundColor(Color.TRANSPARENT)
                // Attaching the new player to the view is what the release calls on later binds,
                // detaches and recycles find and act on.
                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.player = player
                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.requestFocus()

            } else {
                // Single-image post. Any leftover video player is released, and only the thumbnail
                // view stays visible.
                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView)?.player?.release()
                viewHolder.rootView.findViewById<PlayerView>(R.id.playerView).visibility = View.GONE
                viewHolder.rootView.findViewById<AppCompatTextView>(R.id.tv_item_feed_index).visibility =
                    View.GONE
                viewHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_media).visibility =
                    View.VISIBLE
                viewHolder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility =
                    View.GONE

                viewHolder.rootView.findViewById<ImageView>(R.id.img_item_feed_media).loadFromUrl(
                    myDataset[position].thumbnailUrl
                )
            }
            // Registers the row under its bind position so pauseAllPlayers can find it.
            // onViewAttachedToWindow registers it again with the holder's adapterPosition.
            viewList.put(position, viewHolder.rootView)
        }
    }

    /**
     * Maps adapter positions to row views that are currently bound or attached. Entries are added
     * on bind and on attach and removed on detach, so it holds roughly the rows on screen.
     */
    private val viewList = SparseArray<View>()

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // A row attached again from RecyclerView's cache is not always bound again, so it is
        // registered here too.
        viewList.put(holder.adapterPosition, holder.itemView)
    }

    /**
     * A row leaving for the pool releases its players; a later bind builds new ones.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is FeedViewHolder) {
            holder.rootView.findViewById<PlayerView>(R.id.playerView).player?.release()
            // Clearing the reference after release means a later bind's release call finds nothing
            // to act on.
            holder.rootView.findViewById<PlayerView>(R.id.playerView).player = null
            (holder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter as SliderPagerAdapter?)?.releasePlayer()
        }
    }

    /**
     * A row leaving the screen stops playing but keeps its players, so it can resume if it scrolls
     * back without a new bind.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is FeedViewHolder) {

            holder.rootView.findViewById<PlayerView>(R.id.playerView).player?.playWhenReady = false

            // Only album rows show the pager. The check avoids casting a pager that never received
            // an adapter, because the non-null cast would throw on null.
            if (holder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility == View.VISIBLE) {
                (holder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter as SliderPagerAdapter).pausePlayer(
                    -1
                )
            }
        }
        // Drops the row from viewList so pauseAllPlayers no longer reaches it.
        viewList.remove(holder.adapterPosition)
    }

    fun setOnClickListener(onItemClickListener: AdapterView.OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Starts StoryActivity for the post's author. The user name is sent both as the username and
     * as the title, and isHighlight is false.
     */
    fun openStoryPage(mData: FeedNodeModel?) {
        val intent = Intent(context, StoryActivity::class.java)
        intent.putExtra("username", mData?.userName)
        intent.putExtra("title", mData?.userName)
        intent.putExtra("userid", mData?.userId)
        intent.putExtra("isHighlight", false)
        context?.startActivity(intent)
    }

    /**
     * Stops playback in every row in viewList, both the single video player and the album pager,
     * through pausePlayer(-1). The whole loop sits in one try, so an exception in one row ends the
     * loop silently and the rows after it are not paused.
     */
    fun pauseAllPlayers() {
        try {
            for (i: Int in 0 until viewList.size()) {
                val key: Int = viewList.keyAt(i)
                viewList.get(key)?.findViewById<PlayerView>(R.id.playerView)?.player?.playWhenReady =
                    false
                // Rows that are not albums may have no pager adapter, so only pagers that have one
                // are paused.
                if (viewList.get(key)?.findViewById<ViewPager>(R.id.vp_item_feed_media)?.adapter != null) (viewList.get(
                    key
                )?.findViewById<ViewPager>(R.id.vp_item_feed_media)?.adapter as SliderPagerAdapter).pausePlayer(
                    -1
                )
            }
        } catch (e: Exception) {
        }
    }


    /*
   Helpers - Pagination
      _________________________________________________________________________________________________
   */

    fun add(r: FeedNodeModel?) {
        // A null model is ignored. Otherwise the model is appended and only the new last index is
        // announced.
        if (r != null) {
            myDataset?.add(r)
            notifyItemInserted(myDataset!!.size - 1)
        }
    }

    /**
     * Adds and notifies one element at a time, so a page of 10 posts sends 10 separate insert
     * events.
     */
    fun addAll(feedList: List<FeedNodeModel>) {
        for (result in feedList) {
            add(result)
        }
    }

    /**
     * indexOf matches with equals and removes only the first equal element. A model not in the
     * list gives -1 and changes nothing.
     */
    fun remove(r: FeedNodeModel?) {
        val position = myDataset!!.indexOf(r)
        if (position > -1) {
            myDataset?.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * The flag is cleared first so the placeholder is treated as an ordinary row while it is
     * removed. Removing index 0 until the count reaches zero sends one removal event per element.
     */
    fun clear() {
        isLoadingAdded = false
        while (itemCount > 0) {
            remove(getItem(0))
        }
    }

    fun isEmpty(): Boolean {
        return itemCount == 0
    }


    /**
     * The flag is set before the placeholder model is appended, so the new last row is drawn as
     * the footer when it is bound.
     */
    fun addLoadingFooter() {
        isLoadingAdded = true
        add(FeedNodeModel())
    }

    /**
     * Removes whatever element is last, so this should only be called while a footer is present.
     * On an empty list the index is -1, and getItem throws.
     */
    fun removeLoadingFooter() {
        isLoadingAdded = false

        val position = myDataset!!.size - 1
        val result = getItem(position)

        if (result != null) {
            myDataset.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Uses ArrayList's own bounds check, so an index outside 0 to size−1 throws instead of
     * returning null.
     */
    fun getItem(position: Int): FeedNodeModel? {
        return myDataset?.get(position)
    }

    /**
     * Only the last row is notified, because the footer is always last. The rebind happens on a
     * later layout pass, after errorMsg has been stored. For example, showRetry(true, "Timeout")
     * shows "Timeout", while showRetry(true, null) shows the last message given, or the generic
     * string if there was none.
     */
    fun showRetry(show: Boolean, errorMsg: String?) {
        retryPageLoad = show
        notifyItemChanged(myDataset!!.size - 1)

        if (errorMsg != null) this@FeedAdapter.errorMsg = errorMsg
    }

}
