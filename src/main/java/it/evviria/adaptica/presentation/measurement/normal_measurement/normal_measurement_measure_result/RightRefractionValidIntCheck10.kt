/*
 * Int predicate: true only when value isn't -1000 and rightRefraction.isValid is true; a null
 * isValid, read only then, throws.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

class RightRefractionValidIntCheck10(private val rightRefraction: RefractionData) : (Int) -> Boolean {
    override fun invoke(value: Int): Boolean = value != -1000 && rightRefraction.isValid!!
}
