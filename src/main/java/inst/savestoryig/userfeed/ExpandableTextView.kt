/*
 * The view starts cut to COLLAPSED_LINES lines. Each toggle flips isExpanded and sets maxLines to
 * match, showing either the full text or two lines. Only toggle can change isExpanded, which keeps
 * it in step with maxLines.
 */
package inst.savestoryig.userfeed

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A caption that shows its first lines until it is expanded.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var isExpanded = false
        private set

    init {
        maxLines = COLLAPSED_LINES
    }

    fun toggle() {
        isExpanded = !isExpanded
        maxLines = if (isExpanded) Int.MAX_VALUE else COLLAPSED_LINES
    }

    private companion object {
        const val COLLAPSED_LINES = 2
    }
}
