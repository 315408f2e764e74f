/*
 * Int predicate, true when the value is not -1000 and the left RefractionData's isValid is true; a
 * null isValid throws NullPointerException.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

class LeftRefractionIntValid10(
    private val leftRefraction: RefractionData
) : (Int) -> Boolean {
    override fun invoke(value: Int): Boolean =
        (value != -1000 && leftRefraction.isValid!!)
}
