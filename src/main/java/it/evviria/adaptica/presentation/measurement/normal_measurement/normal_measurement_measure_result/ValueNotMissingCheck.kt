/*
 * Float predicate true for every value except exactly -1000f; NaN also passes, since NaN !=
 * -1000f.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_measure_result

object ValueNotMissingCheck : (Float) -> Boolean {
    override fun invoke(value: Float): Boolean = value != -1000f
}
