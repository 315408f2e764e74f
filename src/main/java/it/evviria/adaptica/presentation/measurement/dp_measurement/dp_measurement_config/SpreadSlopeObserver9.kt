package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import android.widget.TextView

import androidx.lifecycle.Observer

import it.evviria.adaptica.measurement.R

internal class SpreadSlopeObserver9<T>(
    private val model: DPCorrectDataViewModel,
    private val fragment: DPCorrectDataFragment
) : Observer<Pair<Float, Float>> {
    /**
     * The incoming value is not used. The ratio is read fresh from leftSpreadSt and leftSpreadEnd.
     */
    override fun onChanged(value: Pair<Float, Float>) {
            // With the defaults, (52.68 - 24.40) / (6.78 - 3.10) ≈ 7.68. If both first components
            // are equal, Float division yields Infinity or NaN instead of throwing.
            val slopeSpread =
                (model.leftSpreadEnd.value!!.second - model.leftSpreadSt.value!!.second) /
                        (model.leftSpreadEnd.value!!.first - model.leftSpreadSt.value!!.first)
            if (fragment.configPupilSpreadEnd || fragment.configPupilSpreadSt) {
                val text = fragment.getString(R.string.pupil_spread_slope) +
                        ":" +
                        "$slopeSpread"
                // This throws if it runs after the fragment's view is gone.
                fragment.view!!.findViewById<TextView>(R.id.tv_slope_spread).text = text
            }
        }
    }
