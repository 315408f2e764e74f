package it.evviria.adaptica.baseadaptica.command_data

import android.util.Log

import it.evviria.adaptica.baseadaptica.fromByteArrayToCmd
import it.evviria.adaptica.utils.Crc16CCITT
import it.evviria.adaptica.utils.JsonUtility
import it.evviria.adaptica.utils.KByteArray
import it.evviria.adaptica.utils.fromByteArrayToInt
import it.evviria.adaptica.utils.fromIntToByteArray

/**
 * Command
 *
 * @property routeId
 * @property cmdCode
 * @property payLoadSize
 * @property payLoad
 * @property json
 * @property chunkId
 * @property isChunk
 * @constructor Create Command
 */
class Command(
        private var routeId: Int,
        private var cmdCode: CmdCode,
        private var payLoadSize: KByteArray?,
        private var payLoad: KByteArray?,
        private var chunkId: Int,
        private var isChunk: Boolean
) {
    private var json: String = ""

    /**
     * Answer deserialization convert a KByteArray in a object
     *
     * @return
     */
    fun answerDeserialization(): Any? {
        Log.d("TEST", "Command: ${cmdCode.name}")
        when {
            // Returns null while chunks are still pending (isChunk true) or no payload has been
            // assembled yet.
            payLoad != null && !isChunk -> {
                return when (cmdCode) {
                    // The empty branch yields Unit, not null, so the caller still treats the
                    // command as finished.
                    CmdCode.INVALID_CMD -> {
                        // Dummy command, do not cast, assume void
                    }
                    else -> {
                        json = JsonUtility.jsonDeserialization(payLoad!!)
                        // "1" keeps the result non-null when the text does not map to clazz, so
                        // the caller still ends the command.
                        JsonUtility.commandDeserialization(json, cmdCode.clazz) ?: "1" // invalid return null
                    }
                }
            }
            else -> return null
        }
    }

    /**
     * Json text of the last deserialized answer
     *
     * @return
     */
    fun getResponseJson(): String = json

    /**
     * Serialize a Command object to a KByteArray
     *
     * @return
     */
    fun serialize(): KByteArray {
        // Wire order: command code ordinal, payload size, chunkId only in chunk mode, payload,
        // then a CRC over all preceding bytes.
        KByteArray(mutableListOf()).also { commandSerialized ->
            // cmdCode
            commandSerialized.append(cmdCode.ordinal)

            // payLoadSize
            commandSerialized.append(payLoadSize ?: throw NullPointerException())

            // chunkId
            if (isChunk)
                commandSerialized.append(chunkId)

            // payLoad
            commandSerialized.append(payLoad ?: throw NullPointerException())

            // crcSum
            val rawCrcSum = Crc16CCITT.getCRC16CCITT(commandSerialized.getBytes())
            // The CRC is computed before it is appended, so it never covers itself.
            commandSerialized.append(rawCrcSum)

            return commandSerialized
        }
    }

    /**
     * De chunk
     *
     * @param routeId
     * @param kByteArray
     * @return
     */
    fun deChunk(routeId: Int, kByteArray: KByteArray): Boolean? {
        // error routeId
        if (this.routeId != 0x00 && this.routeId != routeId) {
            // A routeId of 0 accepts any route; the first frame's route is adopted below and later
            // frames must match it.
            return null.also {
                Log.e("ERROR", "Error deChunk -> A")
            }
        }
        // error payLoad null
        payLoad?.let {
            // A non-empty payload before chunk 0 means leftover data, so the frame is rejected.
            if (it.size() > 0 && chunkId == 0) {
                // payLoad in a deChunk must be null in the first response
                return null.also {
                    Log.e("ERROR", "Error deChunk -> B")
                }
            }
        }
        this.routeId = routeId
        kByteArray.cleanBytes()
        val answerId = kByteArray.getData(1).getBytes()
        val receivedCmdCode = fromByteArrayToCmd(answerId)
        // error command Code
        if (cmdCode != CmdCode.INVALID_CMD && cmdCode != receivedCmdCode) {
            return null.also {
                Log.e("ERROR", "Error deChunk -> C")
            }
        }
        /**
         * Bit chunk
         */
        // payLoadSize with chunk flags: 0x8000 chunk mode, 0x4000 last chunk, 0x3fff size
        val payLoadSizeDataBit = kByteArray.getData(2).getBytes()
        // Example: 0xC00A is chunk mode plus last chunk with size 10, giving 8 payload bytes after
        // the 2-byte chunkId.
        val payLoadSize = fromByteArrayToInt(payLoadSizeDataBit)

        val tempKByteArray = KByteArray(mutableListOf())
        cmdCode = receivedCmdCode
        // set chunk mode
        if (payLoadSize and 0x8000 != 0) {// chunk mode ON
            isChunk = true
            // The 14-bit size counts the 2-byte chunkId, so it is subtracted.
            val realPayLoadSize = (payLoadSize and 0x3fff) - 2

            // if chunk on, get the next bytes to read chunkId
            val receivedChunkId = fromByteArrayToInt(kByteArray.getData(2).getBytes())
            // control bytes available
            if (kByteArray.size() < realPayLoadSize + 2) {
                return null.also {
                    Log.e("ERROR", "Error deChunk -> D")
                }
            }
            // get payload but not chunkId
            tempKByteArray.append(kByteArray.getData(realPayLoadSize))

            // error parsing
            if (realPayLoadSize != tempKByteArray.size()) {
                return null.also {
                    Log.e("ERROR", "Error deChunk -> E")
                }
            }
            // error chunkId sequence
            if (receivedChunkId != chunkId) {
                return null.also {
                    Log.e("ERROR", "Error deChunk -> F")
                }
            }
            chunkId += 1

            // control last chunk or not
            return if (payLoadMaker(tempKByteArray).let {
                        kByteArray.getData(2) // skip chunk hex bytes
                        payLoadSize and 0x4000 != 0 // last chunk if true
                    }) {
                // Clearing isChunk lets answerDeserialization decode the merged payload.
                isChunk = false

                Log.d("TEST", "$isChunk / deChunk")

                false // last chunk received
            } else {
                Log.d("TEST", "$isChunk / deChunk")

                true // continue deChunk
            }
        } else {
            // chunk mode OFF
            val realPayLoadSize = payLoadSize and 0x3fff

            // control bytes available
            if (kByteArray.size() < realPayLoadSize) {
                return null // error
            }
            // get payload
            tempKByteArray.append(kByteArray.getData(realPayLoadSize))

            // compute CrcSum
            val receivedCrcSum = KByteArray(mutableListOf()).apply {
                // cmdCode
                append(receivedCmdCode.ordinal)
                // payLoadSize
                append(KByteArray(payLoadSizeDataBit.toMutableList()))
                // payLoad
                append(tempKByteArray)
            }.let { commandResponse -> Crc16CCITT.getCRC16CCITT(commandResponse.getBytes()) }

            // control crcSum
            if (receivedCrcSum != kByteArray.getData(2)) {
                val errMessage = "Error deChunk -> CRC ERROR"
                Log.e("ERROR", errMessage)
                return null // error
            }
            // chunk is ended, payLoad ready
            return payLoadMaker(tempKByteArray).let { true } // end of deChunk ref -> finish
        }
    }

    /**
     * Payload maker
     *
     * @param commandKByteArray
     */
    private fun payLoadMaker(commandKByteArray: KByteArray) {
        // The first call adopts the array; later calls append, so payLoadSize tracks the
        // accumulated total, not one chunk.
        payLoad?.let {
            payLoad!!.append(commandKByteArray)
        } ?: let {
            payLoad = commandKByteArray
        }
        payLoadSize = KByteArray(fromIntToByteArray(payLoad?.size() ?: throw NullPointerException()))
    }
}
