/*
 * Predicate over a Float, which is true when the value is not -1000f and the right
 * RefractionData's isValid is true; a null isValid throws NullPointerException.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

class RightRefractionFloatValid19(
    private val rightRefraction: RefractionData
) : (Float) -> Boolean {
    override fun invoke(value: Float): Boolean =
            (value != -1000.0f && rightRefraction.isValid!!)
}
