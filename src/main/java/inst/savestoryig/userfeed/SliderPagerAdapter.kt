/*
 * Shows a list of FeedNodeModel items as ViewPager pages, each either an image or a video player.
 * instantiateItem inflates a page, fills it with a loaded image or an ExoPlayer that is prepared
 * but paused, and records the page in views by position. destroyItem releases that page's player
 * and drops it from views. Through views, releasePlayer and pausePlayer reach the players of pages
 * still alive. pausePlayer pauses the page stored by its previous call, so it must be called with
 * the new index on every page change.
 */
package inst.savestoryig.userfeed

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import inst.savestoryig.R

import java.util.ArrayList

class SliderPagerAdapter(
    var context: Context,
    var imageList: ArrayList<FeedNodeModel>?
) : PagerAdapter() {
    private val layoutInflater: LayoutInflater =
        context.getSystemService (Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Position that the next pausePlayer call pauses; it starts at 0, so the first call pauses
     * page 0.
     */
    private var currentIndex: Int = 0

    /**
     * Holds only pages the pager currently has instantiated, since instantiateItem adds each page
     * and destroyItem removes it.
     */
    private val views: SparseArray<View> = SparseArray()

    /**
     * The page object is the view itself, so an identity check matches what instantiateItem
     * returns.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val itemView = layoutInflater.inflate(R.layout.item_sidecar_pager, container, false)
        val imageView = itemView.findViewById<ImageView>(R.id.img_post)

        // getCount returns 0 for a null list, so the pager requests no pages in that case.
        val isVideo : Boolean = imageList?.get(position)?.isVideo!!

        if(isVideo){
            // The player is prepared with playWhenReady false, so the video stays paused until
            // something else starts it.
            initializePlayer(itemView.findViewById<PlayerView>(R.id.playerView), imageList?.get(position)?.sourceUrl)
            imageView.setVisibility(View.GONE)
            itemView.findViewById<PlayerView?>(R.id.playerView)?.setVisibility(View.VISIBLE)
        }else{
            imageView.setVisibility(View.VISIBLE)
            itemView.findViewById<PlayerView?>(R.id.playerView)?.setVisibility(View.GONE)
            imageView.loadFromUrl(imageList?.get(position)?.sourceUrl)
        }

        // Stored so that pausePlayer and releasePlayer can later find this page's player.
        views.put(position, itemView)

        container.addView(itemView)
        return itemView
    }

    override fun getCount(): Int {
        return imageList?.size?:0
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Any exception is swallowed, and that also skips removing the view.
        try {
            val view: View = `object` as View
            // Only video pages were given a player, so image pages skip the release.
            if (view.findViewById<PlayerView>(R.id.playerView).player != null) {
                view.findViewById<PlayerView>(R.id.playerView).player?.release()
            }
            views.remove(position)
            container.removeView(view)
        } catch (e: Exception) {
        }
    }

    /**
     * Releases the player of every page still instantiated, for when the whole pager goes away.
     */
    fun releasePlayer() {
        // Covers only pages not yet destroyed, because destroyItem has already released the
        // others.
        for (i in 0 until views.size()) {
            val playerView = views.valueAt(i).findViewById<PlayerView>(R.id.playerView)
            playerView?.player?.release()
            // Detaching the player means a later destroyItem finds null and does not release it a
            // second time.
            playerView?.player = null
        }
    }

    private fun initializePlayer(playerView: PlayerView?, url: String?) {
        // ExoPlayer
        val simpleExoPlayer: SimpleExoPlayer = SimpleExoPlayer.Builder(context).build()
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "mediaPlayerSample"))

        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(url))
        // Both reset flags are false, so the player keeps its position and state while it
        // prepares.
        simpleExoPlayer.prepare(videoSource, false, false)
        simpleExoPlayer.setPlayWhenReady(false)
        playerView?.setShutterBackgroundColor(Color.TRANSPARENT)
        playerView?.setPlayer(simpleExoPlayer)
        playerView?.requestFocus()
        playerView?.player?.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
            }
        })
    }

    /**
     * Pauses the player of the page at the position stored by the previous call, then stores index
     * for the next call. A negative index only pauses and leaves the stored index unchanged. Any
     * failure while pausing is ignored.
     */
    fun pausePlayer(index: Int){
        try{
            views.get(currentIndex)?.findViewById<PlayerView>(R.id.playerView)?.player?.setPlayWhenReady(false)
        }catch (e: Exception){

        }

        if (index < 0) {
            return
        }
        currentIndex = index
    }
}
