/*
 * Logs, then sends the start-measurement command through commandRepository; on success the status
 * is polled, on failure an error event is posted.
 */
package it.evviria.adaptica.home.sdk

internal class StartMeasAction(val manager: MeasureManager) : () -> Unit {
    override fun invoke() {
        manager.logger.info("测试配置成功，开始执行测试")
        manager.commandRepository.startMeas(
                StartMeasSentHandler(this),
                StartMeasErrorHandler(this)
        )
    }
}
