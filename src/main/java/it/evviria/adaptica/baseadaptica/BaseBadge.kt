package it.evviria.adaptica.baseadaptica

import it.evviria.adaptica.baseadaptica.command_data.CommandRepository
import it.evviria.adaptica.baseadaptica.command_data.CommandService
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.data.MeasureResultsData
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO

import java.util.concurrent.CountDownLatch

/**
 * The measuring device seen through blocking calls, for background tasks: each call sends its
 * command and waits for the answer. lastReadInputConfig is the shared-folder input of the
 * measurement in course, if any.
 */
class BaseBadge(private val commandRepository: CommandRepository = CommandService) {

    var lastReadInputConfig: InputConfigDTO? = null

    fun getMeasResults(): BadgeResult<MeasureResultsData> =
        await { onResponse, onError -> commandRepository.getMeasResult(onResponse, onError, {}) }

    fun getMeasImage(): BadgeResult<MeasureImage> =
        await { onResponse, onError -> commandRepository.getMeasImage('0', onResponse, onError) }

    private fun <T> await(command: ((T) -> Unit, (Throwable) -> Unit) -> Unit): BadgeResult<T> {
        val latch = CountDownLatch(1)
        var result = BadgeResult<T>(null, COMMUNICATION_ERROR)
        command({
            result = BadgeResult(it, null)
            latch.countDown()
        }, {
            result = BadgeResult(null, it.message?.toIntOrNull() ?: COMMUNICATION_ERROR)
            latch.countDown()
        })
        latch.await()
        return result
    }

    /**
     * The answer of one command: the decoded data, or the error code of a failure.
     */
    class BadgeResult<T>(private val result: T?, private val errorCode: Int?) {
        fun isSuccess() = result != null
        fun extractResult() = result
        fun extractErrorCode() = errorCode
    }

    companion object {
        private const val COMMUNICATION_ERROR = -1
    }
}
