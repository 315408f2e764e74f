/*
 * Top-level helpers for byte and text conversion and for request framing. prepareRequest escapes a
 * KByteArray payload and then wraps it between start and end marker pairs.
 */
package it.evviria.adaptica.utils

import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer

/**
 * Keeps only the low 16 bits and returns them big-endian, so 300 gives [0x01, 0x2C] and 70000
 * wraps to [0x11, 0x70].
 */
fun fromIntToByteArray(numberToConvert: Int): MutableList<Byte> {
    val buffer: ByteBuffer = ByteBuffer.allocate(Short.SIZE_BYTES).apply {
        putShort(numberToConvert.toShort())
    }
    val resultBit = buffer.array()
    return resultBit.toMutableList()
}

/**
 * Reads the first two bytes as an unsigned big-endian value, so [0x01, 0x2C] gives 300; fewer than
 * two bytes throws.
 */
fun fromByteArrayToInt(bytes: ByteArray): Int {
    return (bytes[0].toInt() and 0xFF shl 8) or (bytes[1].toInt() and 0xFF)
}

/**
 * Decodes a fixed set of escapes in order: "+" becomes a space before "%2B" becomes "+", and "%25"
 * comes last so a decoded "%" is never decoded again.
 */
fun String.percentEncoding(): String {
    return replace("%3A", ":")
            .replace("%2F", "/")
            .replace("%3F", "?")
            .replace("%23", "#")
            .replace("%5B", "[")
            .replace("%5D", "]")
            .replace("%40", "@")
            .replace("%21", "!")
            .replace("%24", "$")
            .replace("%26", "&")
            .replace("%27", "\'")
            .replace("%28", "(")
            .replace("%29", ")")
            .replace("%2A", "*")
            .replace("%20", " ")
            .replace("+", " ")
            .replace("%2B", "+")
            .replace("%2C", ",")
            .replace("%3B", ";")
            .replace("%3D", "=")
            .replace("%25", "%")
}

fun String.toFile(): File {
    return File(this)
}

/**
 * Each pair of hex digits becomes one char, so "4869" gives "Hi"; odd-length or non-hex input
 * throws.
 */
fun hexToAscii(hexStr: String): String {
    val output: StringBuilder = StringBuilder("")
    var i = 0
    while (i < hexStr.length) {
        val str = hexStr.substring(i, i + 2)
        output.append(str.toInt(16).toChar())
        i += 2
    }

    return output.toString()
}

fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it) }

/**
 * Mutates and returns the same object; escaping runs before framing so the 0x02 marker bytes get
 * no escape, e.g. [0x02] becomes [02 02 02 00 02 03].
 */
fun prepareRequest(kByteArray: KByteArray): KByteArray {
    kByteArray.addEscapeSequence()
    kByteArray.prepend(KByteArray(mutableListOf(0x02, 0x02)))
    kByteArray.append(KByteArray(mutableListOf(0x02, 0x03)))
    return kByteArray
}

/**
 * Reads the whole stream as text and closes it.
 */
fun InputStream.extractAll(): String {
    val builder = StringBuilder()
    bufferedReader().use { builder.append(it.readText()) }
    return builder.toString()
}
