/*
 * Switches the left chart between an editable and a read-only presentation whenever its edit flag
 * changes. When the flag is true, it enables highlighting on dataSet1, retitles the marker view
 * and clears the right chart's edit flag. It then fills the shared text group with the left eye's
 * pupil shrink and spread points and the slopes between them, all read from
 * measurerStatusLiveData. When the flag is false, it disables highlighting and removes the chart
 * marker. Both paths end by redrawing the one line chart that both eyes share.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.github.mikephil.charting.charts.LineChart

import it.evviria.adaptica.measurement.R

/**
 * Every access goes through fragment.view!! and measurerStatusLiveData.value!!, so this must only
 * fire while the fragment's view exists and the status holds a value; otherwise a
 * NullPointerException is thrown.
 */
internal class LeftEditObserver(private val model: DPCorrectDataViewModel, private val fragment: DPCorrectDataFragment) :
    Observer<Boolean> {

    override fun onChanged(editable: Boolean) {
        if (editable) {
            val outputTitle = fragment.getString(R.string.left_chart) + "-" + fragment.getString(R.string.editable)
            fragment.view!!.findViewById<Button>(R.id.btn_edit_left).text = outputTitle
            fragment.dataSet1.isHighlightEnabled = true
            fragment.markViewLeft.setTitle(fragment.getString(R.string.os))

            // Clearing the right chart's edit flag means this path never leaves both charts marked
            // editable at once.
            model.editRightChart.value = false
            //PUPIL SHRINK START
            val textTimeSt =
                fragment.getString(R.string.pupil_shrink_st) + "： " + model.measurerStatusLiveData.value!!.leftShrinkChartSt.second + " " + fragment.getString(
                    R.string.mm
                )
            fragment.view!!.findViewById<TextView>(R.id.tv_pupil_shrink_st).text =
                textTimeSt
            //PUPIL SHRINK END
            val textTimeEnd =
                fragment.getString(R.string.pupil_shrink_end) + "：" + model.measurerStatusLiveData.value!!.leftShrinkChartEnd.second + " " + fragment.getString(
                    R.string.mm
                )
            fragment.view!!.findViewById<TextView>(R.id.tv_pupil_shrink_end).text =
                textTimeEnd
            //PUPIL SPREAD START
            val textLightSt =
                fragment.getString(R.string.pupil_spread_st) + ": " + model.measurerStatusLiveData.value!!.leftSpreadChartSt.second + " " + fragment.getString(
                    R.string.mm
                )
            fragment.view!!.findViewById<TextView>(R.id.tv_pupil_spread_st).text =
                textLightSt
            //PUPIL SPREAD END
            val textLightEnd =
                fragment.getString(R.string.pupil_spread_end) + ": " + model.measurerStatusLiveData.value!!.leftSpreadChartEnd.second + " " + fragment.getString(
                    R.string.mm
                )
            fragment.view!!.findViewById<TextView>(R.id.tv_pupil_spread_end).text = textLightEnd

            //PUPIL SHRINK SLOPE
            val slopeShrink =
                (model.measurerStatusLiveData.value!!.leftShrinkChartEnd.second - model.measurerStatusLiveData.value!!.leftShrinkChartSt.second) /
                        (model.measurerStatusLiveData.value!!.leftShrinkChartEnd.first - model.measurerStatusLiveData.value!!.leftShrinkChartSt.first)
            // The slope above is (end.second - start.second) / (end.first - start.first); e.g.
            // start (2, 6) and end (4, 3) give -1.5. It is shown raw, with no unit or rounding.
            val slopeShrinkText = fragment.getString(R.string.pupil_shrink_slope) + ":" + slopeShrink
            fragment.view!!.findViewById<TextView>(R.id.tv_slope_shrink).text = slopeShrinkText
            //PUPIL SPREAD SLOPE
            val slopeSpread =
                (model.measurerStatusLiveData.value!!.leftSpreadChartEnd.second - model.measurerStatusLiveData.value!!.leftSpreadChartSt.second) /
                        (model.measurerStatusLiveData.value!!.leftSpreadChartEnd.first - model.measurerStatusLiveData.value!!.leftSpreadChartSt.first)
            val slopeSpreadText = fragment.getString(R.string.pupil_spread_slope) + ":" + slopeSpread
            fragment.view!!.findViewById<TextView>(R.id.tv_slope_spread).text = slopeSpreadText
            // The text group is only made visible here; the read-only branch never hides it, so
            // the last values written stay on screen.
            fragment.view!!.findViewById<LinearLayout>(R.id.li_text_group).visibility = LinearLayout.VISIBLE
        } else {
            val outputTitle = fragment.getString(R.string.left_chart) + "-" + fragment.getString(R.string.read_only)
            fragment.view!!.findViewById<Button>(R.id.btn_edit_left).text = outputTitle
            fragment.dataSet1.isHighlightEnabled = false
            // Removing the marker stops point details being drawn while read-only; the editable
            // branch only retitles markViewLeft and does not attach it to the chart here.
            fragment.view!!.findViewById<LineChart>(R.id.output_data_line).marker = null
        }
        // The redraw runs in both branches so the changed highlight setting and marker show at
        // once.
        fragment.view!!.findViewById<LineChart>(R.id.output_data_line).invalidate()
    }
}
