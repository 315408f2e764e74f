/*
 * Labels a chart axis with the raw float, blanking any value at or below -1 or at or above 14.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

internal class FloatAxisLabelFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        if (value <= -1 || value >= 14)
            return ""
        else
            return value.toString()
    }
}
