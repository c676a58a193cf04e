/*
 * Reads a string as a base-41 number over a 41-symbol alphabet, rendered as zero-padded decimal;
 * calcCrc derives one check symbol from that alphabet.
 */
package com.nordador.mobilecashier.misc

class BASE39CODE {
    private val ORDE_SIZE = 41

    private fun decodeChar(ch: Char): Int {
        // Lookup is case-sensitive, so lowercase and unknown characters both count as 0.
        val i: Int = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ%+-./".indexOf("$ch", 0, false)
        return if (i < 0) 0 else i
    }

    fun encode(data: String): String? {
        var encoded = 0L
        var place = 1L
        var i = data.length
        while (i > 0) {
            // e.g. "1A" gives 10 + 1*41 = 51, padded to 18 digits.
            encoded += decodeChar(data[i - 1]) * place
            place *= ORDE_SIZE
            --i
        }

        var result = encoded.toString()
        while (result.length < 18) {
            result = "0$result"
        }
        return result
    }

    fun decode(data: String): String? {
        var value = 0L
        val l = data.length
        for (i in 0 until l) {
            value = value * ORDE_SIZE + decodeChar(data[i])
        }

        var result = value.toString()
        while (result.length < 18) {
            result = "0$result"
        }
        // only the first 16 digits of the zero-padded value are kept
        result = result.substring(0, 16)
        return result
    }

    fun calcCrc(data: String): Char {
        var sum = 0
        if (data.isNotEmpty()) {
            for (elem in data) {
                sum = sum xor decodeChar(elem.uppercaseChar())
            }
        }
        // XOR of values below 41 can reach 63, so the modulo keeps the index in range; "AB" gives
        // 10 xor 11 = 1.
        return "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ%+-./"[sum % ORDE_SIZE]
    }
}
