/*
 * Accepts an Int other than -1000 when leftRefraction is valid; isValid!! throws on null but is
 * skipped for -1000.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

private class LeftValidIntCheck(private val leftRefraction: RefractionData) :
    Function1<@ParameterName(name = "value") Int, Boolean> {
    override fun invoke(value: Int): Boolean {
        return value != -1000 && leftRefraction.isValid!!
    }
}
