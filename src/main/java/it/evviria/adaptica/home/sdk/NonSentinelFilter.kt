/*
 * Float predicate that returns false only for exactly -1000.0f.
 */
package it.evviria.adaptica.home.sdk

private object NonSentinelFilter : (Float) -> Boolean {
    override fun invoke(it: Float): Boolean {
        return it != -1000.0f
    }
}
