/*
 * Labels a chart axis with the value truncated toward zero, blanking it at -1 or lower, so -0.9
 * shows "0".
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

internal class IntAxisLabelFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        if (value.toInt() <= -1)
            return ""
        else
            return value.toInt().toString()
    }
}
