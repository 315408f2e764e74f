/*
 * Integer form of the same check: rejects -1000, otherwise returns the captured refraction's
 * isValid, and throws if that is null.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

class ValidRefractionInt(
    val leftRefraction: RefractionData
) : (Int) -> Boolean {
    override fun invoke(refractionDimension: Int): Boolean =
        refractionDimension != -1000 && leftRefraction.isValid!!
}
