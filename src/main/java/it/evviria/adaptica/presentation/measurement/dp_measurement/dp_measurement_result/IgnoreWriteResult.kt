/*
 * Accepts a Boolean result and discards it, since the function body is empty.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

object IgnoreWriteResult : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
