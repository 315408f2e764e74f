/*
 * Returns true unless the text is exactly "-1000"; "-1000.0" still passes.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

// "-1000" marks a missing value
object NotSentinelStringFunction : (String) -> Boolean {
    override fun invoke(it: String) =
        it != "-1000"
}
