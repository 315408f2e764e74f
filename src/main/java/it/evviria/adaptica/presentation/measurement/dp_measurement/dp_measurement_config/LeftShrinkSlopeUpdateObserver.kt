/*
 * Recomputes the left shrink slope as (end.second - start.second) / (end.first - start.first) from
 * the model's leftShrinkSt and leftShrinkEnd on each change. The incoming pair t is unused, and
 * both values must be non-null.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import android.widget.TextView

import androidx.lifecycle.Observer

import it.evviria.adaptica.measurement.R

import kotlin.Pair

internal class LeftShrinkSlopeUpdateObserver(
    private val model: DPCorrectDataViewModel,
    private val fragment: DPCorrectDataFragment
) :
    Observer<Pair<Float, Float>> {

    override fun onChanged(t: Pair<Float, Float>?) {
        val leftSlopeShrink = (model.leftShrinkEnd.value!!.second - model.leftShrinkSt.value!!.second) /
                (model.leftShrinkEnd.value!!.first - model.leftShrinkSt.value!!.first)
        // The slope text changes only while a spread config flag is true; otherwise nothing on
        // screen is updated.
        if (fragment.configPupilSpreadEnd || fragment.configPupilSpreadSt) {
            val leftSlopeShrinkText = fragment.getString(R.string.pupil_shrink_slope) + ":" + leftSlopeShrink
            fragment.view!!.findViewById<TextView>(R.id.tv_slope_shrink).text = leftSlopeShrinkText
        }
    }

}
