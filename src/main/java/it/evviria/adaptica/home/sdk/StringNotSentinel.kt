/*
 * Accepts any string except "-1000", the text form of -1000.
 */
package it.evviria.adaptica.home.sdk

private object StringNotSentinel : Function1<@ParameterName(name = "date") String, Boolean> {
    override fun invoke(date: String): Boolean {
        return date != (-1000).toString()
    }
}
