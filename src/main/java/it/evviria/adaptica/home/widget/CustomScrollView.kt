/*
 * Reports each scroll change, after ScrollView's own handling, to the one listener last set; until
 * a listener is set, changes go unreported.
 */
package it.evviria.adaptica.home.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * A [ScrollView] that reports its scroll changes to a [ScrollViewListener].
 */
class CustomScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) :
    ScrollView(context, attrs, defStyleAttr) {

    /**
     * A later setScrollViewListener call replaces the current listener rather than adding a second
     * one.
     */
    private var scrollViewListener: ScrollViewListener? = null

    fun setScrollViewListener(scrollViewListener: ScrollViewListener) {
        this.scrollViewListener = scrollViewListener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        scrollViewListener?.onScrollChanged(this, x, y, oldx, oldy)
    }
}
