package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import android.widget.TextView

import androidx.lifecycle.Observer

import it.evviria.adaptica.measurement.R

internal class SpreadSlopeObserver8<T>(
    private val model: DPCorrectDataViewModel,
    private val fragment: DPCorrectDataFragment
) : Observer<Pair<Float, Float>> {
    /**
     * The incoming value is ignored; the ratio is always recomputed from leftSpreadSt and
     * leftSpreadEnd, so any change to either point refreshes the label.
     */
    override fun onChanged(value: Pair<Float, Float>) {
        // Rise over run between the two points. With the defaults, (52.68 - 24.40) / (6.78 - 3.10)
        // = 28.28 / 3.68 ≈ 7.68. Equal first components give Infinity or NaN, which is shown as
        // text.
        val slopeSpread =
            (model.leftSpreadEnd.value!!.second - model.leftSpreadSt.value!!.second) /
                    (model.leftSpreadEnd.value!!.first - model.leftSpreadSt.value!!.first)
        if (fragment.configPupilSpreadEnd || fragment.configPupilSpreadSt) {
            val text = fragment.getString(R.string.pupil_spread_slope) +
                    ":" +
                    "$slopeSpread"
            // This only works while the fragment has a view.
            fragment.view!!.findViewById<TextView>(R.id.tv_slope_spread).text = text
        }
    }
}
