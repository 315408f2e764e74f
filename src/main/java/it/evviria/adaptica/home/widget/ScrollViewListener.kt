package it.evviria.adaptica.home.widget

/**
 *
 * Interface definition for a callback to be invoked when a view has been scrolled
 */
interface ScrollViewListener {
    /**
     * x and y are the new scroll position; oldx and oldy are the previous one.
     */
    fun onScrollChanged(scrollView: CustomScrollView, x: Int, y: Int, oldx: Int, oldy: Int)
}
