package it.evviria.adaptica.utils

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) of the command bytes, as the two bytes
 * that end a command frame body, most significant first.
 */
object Crc16CCITT {

    fun getCRC16CCITT(bytes: ByteArray): KByteArray {
        var crc = 0xFFFF
        bytes.forEach { byte ->
            crc = crc xor ((byte.toInt() and 0xFF) shl 8)
            for (bit in 0 until 8) {
                crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1
            }
        }
        return KByteArray(fromIntToByteArray(crc and 0xFFFF))
    }
}
