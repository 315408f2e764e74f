/*
 * Image view that marks a gaze point as a small dot offset from its centre. The scale uses a 55 dp
 * reference diameter, so the offset grows with the view's current size. setPoint stores the point
 * and invalidates, and PupilView calls resize to change the view's layout size to match the
 * measured pupil.
 */
package it.evviria.adaptica.presentation.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import it.evviria.adaptica.baseapp.dpToPx
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.utils.scaledBy

class InnerPupilView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var paint = Paint()
    /**
     * The 55 dp reference size in pixels; when the view is exactly this big, scaleX and scaleY are
     * both 1.
     */
    private val maxDiam = dpToPx(55f, resources)
    private var point: Pair<Float, Float>? = null

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // This local is the same Paint object as the field, so both names refer to one paint.
        val paint = paint
        paint.color = ContextCompat.getColor(context, R.color.background)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = 5f
        // A null point draws only the image, with no dot.
        point?.let {
            val scaleX = width / maxDiam
            val scaleY = height / maxDiam
            canvas?.drawCircle(
                    width.toFloat() / 2 + it.first.scaledBy(scaleX),
                    height.toFloat() / 2 - it.second.scaledBy(scaleY),
                    1.5f,
                    this.paint
            )
        }
    }

    /**
     * Needs layoutParams to exist, so the view must already sit in a parent; PupilView calls it
     * through post.
     */
    fun resize(w: Float, h: Float) {
        val parameters: ViewGroup.LayoutParams = layoutParams
        parameters.width = w.toInt()
        parameters.height = h.toInt()
        // Assigning layoutParams again makes the new width and height take effect in the next
        // layout pass.
        layoutParams = parameters
    }

    fun setPoint(point: Pair<Float, Float>?) {
        this.point = point
        invalidate()
    }

}
