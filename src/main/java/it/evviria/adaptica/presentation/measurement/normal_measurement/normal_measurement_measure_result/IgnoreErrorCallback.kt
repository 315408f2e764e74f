/*
 * Callback that silently discards any Throwable passed to it.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

object IgnoreErrorCallback: (Throwable) -> Unit {
    override fun invoke(error: Throwable) {}
}
