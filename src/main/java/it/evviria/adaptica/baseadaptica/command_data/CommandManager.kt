package it.evviria.adaptica.baseadaptica.command_data

import android.util.Log

import it.evviria.adaptica.utils.KByteArray
import it.evviria.adaptica.utils.fromIntToByteArray

/**
 * A single shared parser, so only one command can be in flight at a time.
 */
object CommandManager {
	/**
	 * Grows with every frame until clearDataStream resets it.
	 */
	var responseJson = ""
	private val answer = KByteArray(mutableListOf())
	private var command = Command(0, CmdCode.INVALID_CMD, null, null, 0, false)

	/**
	 * Answer of the last completed command, set by dataCommandDeserialization.
	 *
	 * @return command answer or null
	 */
	private var commandAnswer: Any? = null

	/**
	 * Get CommandAnswer  "casted", get the command result casted in the "command template". Used after calling dataCommandDeserialization returning true.
	 *
	 * @param T
	 * @return
	 */
	fun <T : Any?> getCommandAnswerCasted() = commandAnswer.let {
		try {
			// T is erased, so this cast is unchecked here; a mismatch surfaces where the result is
			// used.
			it as T
		} catch (e: Exception) {
			throw Exception("Wrong data structure to deserialize the answer")
		}
	}

	/**
	 * Data command serialization, wraps the payload in a Command
	 *
	 * @param cmd
	 * @param payLoad
	 * @return
	 */
	fun dataCommandSerialization(cmd: CmdCode, payLoad: KByteArray) = Command(
			0,
			cmd,
			KByteArray(fromIntToByteArray(payLoad.size())),
			payLoad,
			0,
			false
	)

	/**
	 * Data command deserialization, allows to get dataCommand in a command template
	 *
	 * @param data bytes received
	 * @param stopListening discard the received data
	 * @return true when the current command ended, the answer is retrieved with getCommandAnswerCasted
	 */
	fun dataCommandDeserialization(data: Byte, stopListening: Boolean): Boolean {
		answer.append(data)

		when {
			// end marker 0x02 0x03 received
			answer.size() >= 7 && answer.at(answer.size() - 1) == 0x03.toByte() && answer.at(answer.size() - 2) == 0x02.toByte() -> {
				if (stopListening) {
					commandAnswer = null
					answer.clear()
					command = Command(0, CmdCode.INVALID_CMD, null, null, 0, false)
					return true
				} else {
					val start = System.currentTimeMillis() // START

					// A lone leading 0x02 gets a second one, so the two removals below always
					// strip a two-byte header.
					if (answer.at(0) == 0x02.toByte()) {
						if (answer.at(1) == 0x02.toByte()) {
							// already contains fix
						} else {
							// answer has no fix
							answer.prepend(KByteArray(mutableListOf(0x02.toByte())))
						}
					}

					answer.remove(0)
					answer.remove(0)
					answer.remove(answer.size() - 1)
					answer.remove(answer.size() - 1)

					// data chunks deserialization
					when (command.deChunk(0, answer)) {
						// Any parse error resets the state and still reports completion, with a
						// null answer.
						null -> {
							commandAnswer = null
							answer.clear()
							command = Command(0, CmdCode.INVALID_CMD, null, null, 0, false)
							return true
						}
						else -> {
							val deserializedAnswer = command.answerDeserialization()
							CommandManager.responseJson = CommandManager.responseJson + command.getResponseJson()
							Log.d("TEST JSON", CommandManager.responseJson)
							// The buffer is cleared per frame while command is kept, so the next
							// chunk continues the same sequence.
							answer.clear()
							// all chunks received and deserialized
							if (deserializedAnswer != null) {
								commandAnswer = deserializedAnswer
								command = Command(0, CmdCode.INVALID_CMD, null, null, 0, false)
								return true
							}
						}
					}
				}
			}
			// none return
			else -> {
			}
		}
		// return
		return false
	}

	fun clearDataStream() {
		CommandManager.responseJson = ""
	}
}
