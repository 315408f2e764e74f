/*
 * Accepts a Throwable and discards it, since the function body is empty.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

object IgnoreWriteError : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {}
}
