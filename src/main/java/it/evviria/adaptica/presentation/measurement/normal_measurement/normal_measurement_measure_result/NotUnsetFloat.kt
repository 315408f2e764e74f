/*
 * Reports whether a float is anything other than exactly -1000f, the unset marker.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

object NotUnsetFloat : (Float) -> Boolean {
    override fun invoke(value: Float): Boolean = value != -1000f
}
