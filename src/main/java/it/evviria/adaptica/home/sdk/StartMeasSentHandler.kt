/*
 * Success callback for commandRepository.startMeas: logs the reply string, then calls
 * manager.getMeasStatus() to follow up.
 */
package it.evviria.adaptica.home.sdk

internal class StartMeasSentHandler(private val task: StartMeasAction) : (String) -> Unit {
    override fun invoke(it: String) {
        task.manager.logger.info("开始发送获取实时测试状态值命令：" + it.toString())
        task.manager.getMeasStatus()
    }
}
