/*
 * Callback that accepts a Boolean result and discards it unused.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

object IgnoreResultCallback: (Boolean) -> Unit {
    override fun invoke(result: Boolean) {}
}
