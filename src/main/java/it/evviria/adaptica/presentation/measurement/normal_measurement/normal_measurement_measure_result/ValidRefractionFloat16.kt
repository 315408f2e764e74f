/*
 * Accepts a value only when it is not the -1000 marker and the captured refraction's isValid is
 * true; a null flag throws.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

class ValidRefractionFloat16(
    val leftRefraction: RefractionData
) : (Float) -> Boolean {
    override fun invoke(refractionDimension: Float): Boolean =
        refractionDimension != -1000f && leftRefraction.isValid!!
}
