/*
 * Returns true for every long except the -1000 missing-value marker.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

// -1000 marks a missing value
object NotSentinelLongFunction : (Long) -> Boolean {
    override fun invoke(it: Long) =
        it != -1000L
}
