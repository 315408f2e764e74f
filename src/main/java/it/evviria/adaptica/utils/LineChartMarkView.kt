/*
 * Marker popup for line charts. When a point is highlighted, it fills the title, the formatted x
 * value and the y value into the layout's text views. It also records the x where it was last
 * drawn. Call setTitle before a highlight so that refreshContent shows the title.
 */
package it.evviria.adaptica.utils

import android.content.Context
import android.graphics.Canvas
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import it.evviria.adaptica.measurement.R

class LineChartMarkView(context: Context, xAxisValueFormatter: ValueFormatter, layoutId: Int) : MarkerView(context, layoutId) {
    var loc = 0f
    private var title = ""
    private var xAxisValueFormate = xAxisValueFormatter

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        this.findViewById<TextView>(R.id.tv_title).text = this.title
        // Throws if the chart passes a null entry; the x value goes through the supplied axis
        // formatter and gets a fixed suffix.
        val date = this.xAxisValueFormate.getFormattedValue(e!!.x) + " 秒"
        this.findViewById<TextView>(R.id.tv_date).text = date
        val value = "${e.y} mm"
        this.findViewById<TextView>(R.id.tv_value).text = value
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // No x shift and half the height upward, so the marker's vertical center lines up with the
        // point.
        return MPPointF(0f, -height.toFloat() / 2)
    }

    fun getLocation(): Float {
        return loc
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }

    /**
     * Records posX so that getLocation can report where the marker was last drawn.
     */
    override fun draw(canvas: Canvas?, posX: Float, posY: Float) {
        loc = posX
        super.draw(canvas, posX, posY)
    }

    fun setTitle(title: String) {
        this.title = title
    }
}
