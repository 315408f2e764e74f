/*
 * Float predicate that is true for every value except exactly -1000f; NaN also passes, because NaN
 * compares unequal.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_result

object NotMinusThousandCheck : (Float) -> Boolean {
    override fun invoke(value: Float): Boolean {
        return (value != -1000.0f)
    }
}
