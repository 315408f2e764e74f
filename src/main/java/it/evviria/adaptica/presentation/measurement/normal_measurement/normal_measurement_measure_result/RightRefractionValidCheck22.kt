/*
 * Float predicate: true only when value isn't -1000f and rightRefraction.isValid is true; a null
 * isValid, read only then, throws.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

class RightRefractionValidCheck22(private val rightRefraction: RefractionData) : (Float) -> Boolean {
    override fun invoke(value: Float): Boolean = value != -1000f && rightRefraction.isValid!!
}
