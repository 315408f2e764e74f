/*
 * Wraps a Throwable callback as a function object and passes each error on unchanged.
 */
package it.evviria.adaptica.home.sdk

private class SetMeasBarErrorHandler(private val onError: (Throwable) -> Unit) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        onError(e)
    }
}
