/*
 * Image view that draws a set of gaze points and one highlighted main point over its image, on a
 * grid 40 units wide and 40 high centred in the view. setPoints and setMainPoint store their data
 * and invalidate, so onDraw repaints; the points are drawn first in the primary colour, then the
 * main point in light green on top. The background can be switched between white and transparent.
 */
package it.evviria.adaptica.presentation.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.utils.scaledBy

class EyeGattView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var paint = Paint()
    private var points: List<Pair<Float, Float>>? = null
    private var mainPoint: Pair<Float, Float>? = null

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val width = width
        val height = height
        // The view spans 40 units on each axis around the centre; a 400 px wide view gives scaleX
        // 10, the pixels-per-unit value passed to scaledBy.
        val scaleX = width / 40f
        val scaleY = height / 40f
        // The single Paint is reused and changed during each draw, so the colour and style must be
        // set again before each group of circles.
        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        paint.style = Paint.Style.FILL
        // The y offset is subtracted because canvas y grows downward, so positive values plot
        // above the centre.
        points?.forEach { point ->
            canvas?.drawCircle(
                    width.toFloat() / 2 + point.first.scaledBy(scaleX),
                    height.toFloat() / 2 - point.second.scaledBy(scaleY),
                    4f,
                    paint)
        }
        paint.color = ContextCompat.getColor(context, R.color.light_green)
        paint.style = Paint.Style.FILL_AND_STROKE
        // FILL_AND_STROKE with a 10 px stroke makes the main point larger than the 4 px radius of
        // the other points.
        paint.strokeWidth = 10f
        mainPoint?.let {
            canvas?.drawCircle(
                    width.toFloat() / 2 + it.first.scaledBy(scaleX),
                    height.toFloat() / 2 - it.second.scaledBy(scaleY),
                    4f,
                    paint
            )
        }

    }

    fun changeBackgroundColorToWhite() {
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    fun changeBackgroundColorToTransparent() {
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    }

    fun setMainPoint(point: Pair<Float, Float>) {
        mainPoint = point
        invalidate()
    }

    fun setPoints(points: List<Pair<Float, Float>>) {
        this.points = points
        invalidate()
    }
}
