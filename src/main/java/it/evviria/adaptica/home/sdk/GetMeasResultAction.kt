/*
 * Asks the device for its status, reports a non-zero status code as a sticky MeasureErrorObject,
 * and then requests the measurement result, which is passed to MeasureManager.onMeasurementResult.
 * Both requests go through callbacks on measureManager.commandRepository. The result request is
 * issued only from inside the status success callback. Failures of either request are posted as
 * sticky System_Exception errors, with code 406 for the status request and 403 for the result
 * request.
 */
package it.evviria.adaptica.home.sdk

import android.util.Log
import it.evviria.adaptica.baseadaptica.error_data.ErrorDeserialization
import org.greenrobot.eventbus.EventBus

internal object GetMeasResultAction : (MeasureManager) -> Unit {
    override fun invoke(measureManager: MeasureManager) {
        measureManager.logger.info("执行获取2win状态命令")
        measureManager.commandRepository.getStatus(
            {
                // When statusError is null, nothing further happens, and the result is not
                // requested; any non-null code continues below.
                it.statusError?.let { statusError ->
                    when (val errorData = statusError.toInt()) {
                        0 -> {
                            val statusInstalledPackages = it.statusInstalledPackages
                            for (l in statusInstalledPackages) {
                                l.toInt()
                            }

                        }
                        else ->
                        {
                            // A non-zero code is mapped by ErrorDeserialization to an error code
                            // plus string resource ids for the title and message; context!! throws
                            // if the manager has no context.
                            val data = ErrorDeserialization.errorDeserialization(errorData)
                            EventBus.getDefault().postSticky(
                                MeasureErrorObject(
                                    data.errorCode,
                                    ErrorLevel.Measure_Exception,
                                    measureManager.context!!.resources.getString(data.errorTitle),
                                    measureManager.context!!.resources.getString(
                                        data.errorMessage
                                    )
                                )
                            )
                            measureManager.logger.info("执行获取2win状态命令错误 errorData：" + data.toString() + ", errorCode：" + errorData + " ")
                        }
                    }
                    // This is reached after both the zero and the non-zero branch, so the result
                    // is requested even when a status error was just posted.
                    measureManager.logger.info("开始执行获取测量结果的命令")//调用获取测量结果命令
                    measureManager.commandRepository.getMeasResult(
                        {
                            // The result goes to the manager before the debug log, so an exception
                            // in onMeasurementResult skips the log line.
                            measureManager.onMeasurementResult(it)
                            measureManager.logger.debug(
                                "2win返回的测量结果字符串->" + it.toString()
                            )
                        },
                        {
                            //异常
                            EventBus.getDefault().postSticky(
                                MeasureErrorObject(
                                    403,
                                    ErrorLevel.System_Exception,
                                    "测试异常",
                                    it.message.toString()
                                )
                            )
                            measureManager.logger.error("获取测量结果异常", it)
                        },
                        {
                            Log.d("tag", "getMeasResult: 返回测量结果" + it)
                        })
                }
            },
            {
                measureManager.logger.error("执行获取2win状态命令错误", it)
                // This is posted with the fixed code 406 and the exception message as the error
                // text.
                EventBus.getDefault().postSticky(
                    MeasureErrorObject(
                        406,
                        ErrorLevel.System_Exception,
                        "获取筛查仪状态异常",
                        it.message.toString()
                    )
                )
            })
    }
}
