package it.evviria.adaptica.baseapp

import android.app.Dialog

import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager

/**
 * Only page selection is forwarded and scroll events are ignored; each call adds another listener
 * without removing earlier ones.
 */
fun ViewPager.onPageSelected(page: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            page(position)
        }
    })
}

/**
 * Dismisses only a non-null dialog that is showing, so calling it on null or an already closed
 * dialog does nothing.
 */
fun Dialog?.safeDismiss() {
    if (this != null && isShowing)
        dismiss()
}

fun AlertDialog?.safeDismiss() {
    if (this != null && isShowing)
        dismiss()
}
