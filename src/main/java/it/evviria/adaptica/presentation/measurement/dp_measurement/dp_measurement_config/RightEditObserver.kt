/*
 * Switches the right chart between an editable and a read-only presentation whenever its edit flag
 * changes. When the flag is true, it enables highlighting on dataSet2, sets the od title on
 * markViewLeft and clears the left chart's edit flag. It then fills the shared text group with the
 * right eye's shrink and spread points and their slopes, taken from measurerStatusLiveData. When
 * the flag is false, it disables highlighting and drops the chart marker. Both paths redraw the
 * line chart that both eyes share.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.github.mikephil.charting.charts.LineChart

import it.evviria.adaptica.measurement.R

/**
 * Every step dereferences fragment.view!! and measurerStatusLiveData.value!!, so it must only run
 * while the view exists and the status is set; a null in either throws a NullPointerException.
 */
internal class RightEditObserver(private val model: DPCorrectDataViewModel, private val fragment: DPCorrectDataFragment) :
    Observer<Boolean> {

    override fun onChanged(editable: Boolean) {
        if (editable) {
            val outputTitle = fragment.getString(R.string.right_chart) + "-" + fragment.getString(R.string.editable)
            fragment.view!!.findViewById<Button>(R.id.btn_edit_right).text = outputTitle
            fragment.dataSet2.isHighlightEnabled = true
            fragment.markViewLeft.setTitle(fragment.getString(R.string.od))

            // Clearing the left chart's edit flag means this path never leaves both charts marked
            // editable together.
            model.editLeftChart.value = false
            //PUPIL SHRINK START
            val textTimeSt =
                fragment.getString(R.string.pupil_shrink_st) + "： " + model.measurerStatusLiveData.value!!.rightShrinkChartSt.second + " " + fragment.getString(
                    R.string.mm
                )
            fragment.view!!.findViewById<TextView>(R.id.tv_pupil_shrink_st).text =
                textTimeSt
            //PUPIL SHRINK END
            val textTimeEnd =
                fragment.getString(R.string.pupil_shrink_end) + "：" + model.measurerStatusLiveData.value!!.rightShrinkChartEnd.second + " " + fragment.getString(
                    R.string.mm
                )
            fragment.view!!.findViewById<TextView>(R.id.tv_pupil_shrink_end).text =
                textTimeEnd
            //PUPIL SPREAD START
            val textLightSt =
                fragment.getString(R.string.pupil_spread_st) + ": " + model.measurerStatusLiveData.value!!.rightSpreadChartSt.second + " " + fragment.getString(
                    R.string.mm
                )
            fragment.view!!.findViewById<TextView>(R.id.tv_pupil_spread_st).text =
                textLightSt
            //PUPIL SPREAD END
            val textLightEnd =
                fragment.getString(R.string.pupil_spread_end) + ": " + model.measurerStatusLiveData.value!!.rightSpreadChartEnd.second + " " + fragment.getString(
                    R.string.mm
                )
            fragment.view!!.findViewById<TextView>(R.id.tv_pupil_spread_end).text = textLightEnd

            //PUPIL SHRINK SLOPE
            val slopeShrink =
                (model.measurerStatusLiveData.value!!.rightShrinkChartEnd.second - model.measurerStatusLiveData.value!!.rightShrinkChartSt.second) /
                        (model.measurerStatusLiveData.value!!.rightShrinkChartEnd.first - model.measurerStatusLiveData.value!!.rightShrinkChartSt.first)
            // The slope above is (end.second - start.second) / (end.first - start.first); e.g.
            // start (1, 5) and end (3, 4) give -0.5. It is printed raw, with no unit or rounding.
            val slopeShrinkText = fragment.getString(R.string.pupil_shrink_slope) + ":" + slopeShrink
            fragment.view!!.findViewById<TextView>(R.id.tv_slope_shrink).text = slopeShrinkText
            //PUPIL SPREAD SLOPE
            val slopeSpread =
                (model.measurerStatusLiveData.value!!.rightSpreadChartEnd.second - model.measurerStatusLiveData.value!!.rightSpreadChartSt.second) /
                        (model.measurerStatusLiveData.value!!.rightSpreadChartEnd.first - model.measurerStatusLiveData.value!!.rightSpreadChartSt.first)
            val slopeSpreadText = fragment.getString(R.string.pupil_spread_slope) + ":" + slopeSpread
            fragment.view!!.findViewById<TextView>(R.id.tv_slope_spread).text = slopeSpreadText
            // The text views and the group are shared with the left chart, so whichever chart
            // became editable last decides the values shown; the read-only branch never hides the
            // group.
            fragment.view!!.findViewById<LinearLayout>(R.id.li_text_group).visibility = LinearLayout.VISIBLE
        } else {
            val outputTitle = fragment.getString(R.string.right_chart) + "-" + fragment.getString(R.string.read_only)
            fragment.view!!.findViewById<Button>(R.id.btn_edit_right).text = outputTitle
            fragment.dataSet2.isHighlightEnabled = false
            // Setting the marker to null stops point details being drawn in read-only mode; the
            // editable branch only retitles markViewLeft and does not attach it to the chart here.
            fragment.view!!.findViewById<LineChart>(R.id.output_data_line).marker = null
        }
        // The redraw runs in both branches so the changed highlight setting and marker take effect
        // immediately.
        fragment.view!!.findViewById<LineChart>(R.id.output_data_line).invalidate()
    }
}
