/*
 * Holds a mutable byte list with in-place editing, framing escape and unescape, and byte-wise
 * equality. addEscapeSequence and cleanBytes work as a pair: the first puts 0x00 after each 0x02,
 * the second removes it. Most mutators return this so calls can be chained.
 */
package it.evviria.adaptica.utils

import java.io.Serializable

class KByteArray(bytes: MutableList<Byte>) : Serializable {

    /**
     * The list passed in is held by reference, so later changes by the caller show up here until a
     * method swaps in a new list.
     */
    private var kByteArray = bytes

    /**
     * Returns a subList view that shares storage with this list, with finish exclusive; it is null
     * when start is greater than finish.
     */
    fun mid(start: Int, finish: Int): KByteArray? {
        if (start <= finish) {
            return KByteArray(kByteArray.subList(start, finish))
        }
        return null
    }

    fun size() = this.kByteArray.size

    fun at(index: Int) = kByteArray.get(index)

    fun append(b: Byte): KByteArray {
        this.kByteArray.add(b)
        return this
    }

    /**
     * Only the low byte is kept, so 258 is appended as 2.
     */
    fun append(i: Int): KByteArray {
        this.kByteArray.add(i.toByte())
        return this
    }

    fun append(byteArray: ByteArray): KByteArray {
        byteArray.forEach {
            this.kByteArray.add(it)
        }
        return this;
    }

    fun append(kByteArray: KByteArray): KByteArray {
        this.kByteArray.addAll(kByteArray.kByteArray)
        return this
    }

    fun prepend(kByteArray: KByteArray): KByteArray {
        this.kByteArray.addAll(0, kByteArray.kByteArray)
        return this
    }

    /**
     * Puts 0x00 after every 0x02, so [02, 05] becomes [02, 00, 05], and replaces the backing list
     * with the new one.
     */
    fun addEscapeSequence() {
        val arrayListByte = ArrayList<Byte>()
        this.kByteArray.forEach {
            arrayListByte.add(it)
            if (it == 2.toByte()) {
                arrayListByte.add(0x00)
            }
        }
        this.kByteArray = arrayListByte
    }

    /**
     * Removes the first sizeData bytes and returns them as a separate copy; a sizeData larger than
     * size() throws.
     */
    fun getData(sizeData: Int): KByteArray {
        val arrayListByte = ArrayList<Byte>(this.kByteArray.subList(0, sizeData))
        for (i in 0 until sizeData) {
            this.kByteArray.removeAt(0)
        }
        return KByteArray(arrayListByte)
    }

    fun replace(index: Int, b: Byte) {
        this.kByteArray.set(index, b)
    }

    fun remove(index: Int) {
        this.kByteArray.removeAt(index)
    }

    fun clear() {
        this.kByteArray.clear()
    }

    /**
     * Drops each 0x00 that directly follows 0x02 in the list as it stands, so [02, 00, 00] becomes
     * [02, 00].
     */
    fun cleanBytes() {
        val listOldBytes = ArrayList<Byte>()
        for (i in 0..this.kByteArray.size - 1) {
            if (!(i > 0 && this.kByteArray.get(i) == 0x00.toByte() && this.kByteArray.get(i - 1) == 0x02.toByte())) {
                listOldBytes.add(this.kByteArray.get(i))
            }
        }
        this.kByteArray = listOldBytes
    }

    fun getBytes(): ByteArray {
        return this.kByteArray.toByteArray()
    }

    /**
     * Compares content byte by byte, in step with hashCode, which hashes the same list.
     */
    override fun equals(other: Any?): Boolean {
        val kByteArray = other as? KByteArray ?: return false
        if (this.kByteArray.size != kByteArray.getBytes().size) {
            return false
        }
        for (i in 0 until this.kByteArray.size) {
            if (this.kByteArray[i] != kByteArray.getBytes()[i]) {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int {
        return this.kByteArray.hashCode()
    }

    /**
     * Splits the text into chunks: the first holds 902 bytes and later ones 901, because count is
     * checked before it is incremented. Chunks go to System.out.print with no newline.
     */
    fun print() {
        var numBuffer = 0
        var count = 0
        var value = mutableListOf("")
        this.kByteArray.forEach {
            value[numBuffer] = value[numBuffer] + " " + it
            // start a new chunk every 900 bytes
            if (count > 900) {
                numBuffer++
                value.add("")
                count = 0
            }
            count++
        }
        value.forEach {
            System.out.print("KByteArray| value -> $it")
        }
    }
}
