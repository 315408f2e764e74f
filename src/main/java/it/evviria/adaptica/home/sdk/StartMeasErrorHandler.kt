/*
 * Failure callback for the start-measurement command: logs the throwable, then posts a sticky
 * MeasureErrorObject with code 401 and level System_Exception.
 */
package it.evviria.adaptica.home.sdk

import org.greenrobot.eventbus.EventBus

internal class StartMeasErrorHandler(private val task: StartMeasAction) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        task.manager.logger.error("发送获取实时测试状态值命令错误", e)
        // If the exception has no message, toString() turns the null into the string "null".
        EventBus.getDefault().postSticky(MeasureErrorObject(
                401,
                ErrorLevel.System_Exception,
                "测试异常",
                e.message.toString()
        ))
    }
}
