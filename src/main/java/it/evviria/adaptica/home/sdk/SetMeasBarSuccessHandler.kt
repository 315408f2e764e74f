/*
 * Wraps a no-argument callback as a String handler; the string it receives is ignored.
 */
package it.evviria.adaptica.home.sdk

private class SetMeasBarSuccessHandler(private val onResponse: () -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        onResponse()
    }
}
