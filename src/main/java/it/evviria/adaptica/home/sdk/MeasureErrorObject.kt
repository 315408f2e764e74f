/*
 * Carries one measurement error to MeasureCallback as a code, its ErrorLevel, a title and a
 * message.
 */
package it.evviria.adaptica.home.sdk

data class MeasureErrorObject(
    /**
     * 错误码
     */
    var errorCode: Int,
    /**
     * 异常类型
     */
    var errorLevel: ErrorLevel,
    /**
     * 错误码标题
     */
    var errorTitle: String,
    /**
     * 错误信息
     */
    var errorMsg: String
)
