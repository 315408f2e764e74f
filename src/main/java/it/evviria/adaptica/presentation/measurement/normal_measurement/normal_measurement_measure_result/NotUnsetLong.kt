/*
 * Reports whether a long is anything other than the -1000L unset marker.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

object NotUnsetLong : (Long) -> Boolean {
    override fun invoke(value: Long): Boolean = value != -1000L
}
