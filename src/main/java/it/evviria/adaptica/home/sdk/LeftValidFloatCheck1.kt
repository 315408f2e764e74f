/*
 * Accepts a float other than -1000 when leftRefraction is valid; isValid!! throws on null but is
 * skipped for -1000.
 */
package it.evviria.adaptica.home.sdk

import it.evviria.adaptica.baseadaptica.data.measure_result_datas.RefractionData

private class LeftValidFloatCheck1(private val leftRefraction: RefractionData) :
    Function1<@ParameterName(name = "value") Float, Boolean> {
    override fun invoke(value: Float): Boolean {
        return value != -1000f && leftRefraction.isValid!!
    }
}
