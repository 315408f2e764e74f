/*
 * A stateless predicate that accepts every Long except -1000.
 */
package it.evviria.adaptica.home.sdk

private object LongNotSentinel : Function1<@ParameterName(name = "value") Long, Boolean> {
    override fun invoke(value: Long): Boolean {
        return value != -1000L
    }
}
