/*
 * Float predicate: rejects -1000.0f; for any other value it returns the captured rightRefraction's
 * validity.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

private class RightRefractionValid19(private val rightRefraction: RefractionData) : (Float) -> Boolean {
    override fun invoke(it: Float): Boolean {
        // A null isValid throws NullPointerException, unless -1000.0f short-circuits the check
        // first.
        return it != -1000.0f && rightRefraction.isValid!!
    }
}
