/*
 * Builds one Glide request tied to this view's context, adds circleCrop only when circle is true,
 * and then loads the result into this view.
 */
package inst.savestoryig.userfeed

import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads url into this view with Glide, cropped to a circle when asked.
 */
fun ImageView.loadFromUrl(url: String?, circle: Boolean = false) {
    val request = Glide.with(context).load(url)
    if (circle) request.circleCrop().into(this) else request.into(this)
}
