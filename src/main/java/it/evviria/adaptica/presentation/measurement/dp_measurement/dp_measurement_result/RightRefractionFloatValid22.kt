/*
 * Accepts a Float and returns true only if it is not -1000f and the held right RefractionData says
 * isValid is true; if isValid is null, !! throws NullPointerException.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

class RightRefractionFloatValid22(
    private val rightRefraction: RefractionData
) : (Float) -> Boolean {
    override fun invoke(value: Float): Boolean =
            (value != -1000.0f && rightRefraction.isValid!!)
}
