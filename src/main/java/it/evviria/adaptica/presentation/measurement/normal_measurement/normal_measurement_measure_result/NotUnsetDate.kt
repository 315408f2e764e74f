/*
 * Reports whether a date string differs from the "-1000" unset marker.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

object NotUnsetDate : (String) -> Boolean {
    override fun invoke(date: String): Boolean = date != "-1000"
}
