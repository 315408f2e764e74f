/*
 * Returns true when the given Float differs from -1000f and the captured right RefractionData has
 * isValid true; a null isValid throws NullPointerException through the !! operator.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

class RightRefractionFloatValid16(
    private val rightRefraction: RefractionData
) : (Float) -> Boolean {
    override fun invoke(value: Float): Boolean =
            (value != -1000.0f && rightRefraction.isValid!!)
}
