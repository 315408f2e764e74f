/*
 * View helpers: a density conversion, where 10 dp on a screen of density 2.0 gives 20 px, and a
 * snapshot of a view into a bitmap.
 */
package it.evviria.adaptica.baseapp

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import android.view.View

fun dpToPx(dip: Float, resources: Resources): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.displayMetrics)

fun View.getBitmapFromView(onExtractBitmapFromView: (Bitmap) -> Unit) {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    // The background is painted first, or plain white when there is none, so transparent parts of
    // the snapshot are not left clear.
    background?.let {
        it.draw(canvas)
    } ?: kotlin.run {
        canvas.drawColor(Color.WHITE)
    }

    draw(canvas)

    onExtractBitmapFromView(bitmap)
}
