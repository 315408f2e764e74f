/*
 * Returns true for every float except the -1000 missing-value marker.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

// -1000 marks a missing value
object NotSentinelFloatFunction : (Float) -> Boolean {
    override fun invoke(it: Float) =
        it != -1000f
}
