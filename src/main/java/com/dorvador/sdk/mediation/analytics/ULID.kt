/*
 * Ids are 26 characters: 10 for timeMillis, most significant first, and 16 for random bits;
 * ALPHABET ascends in character order, so ids with later times sort after earlier ones.
 */
package com.dorvador.sdk.mediation.analytics

import java.security.SecureRandom

/** Universally unique, lexicographically sortable ids: 48 bits of time, 80 random bits, Crockford base32. */
object ULID {
    private const val ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
    private val random = SecureRandom()

    fun generate(timeMillis: Long = System.currentTimeMillis()): String {
        val chars = CharArray(26)
        var time = timeMillis
        for (i in 9 downTo 0) {
            chars[i] = ALPHABET[(time and 31).toInt()]
            time = time ushr 5
        }
        val bytes = ByteArray(10).also { random.nextBytes(it) }
        var bits = 0
        var buffer = 0
        // 80 random bits fill exactly 16 characters, ending at index 26; e.g. byte one yields one
        // character and keeps 3 bits, byte two makes 11 bits and yields two.
        var index = 10
        for (b in bytes) {
            buffer = (buffer shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                bits -= 5
                chars[index++] = ALPHABET[(buffer ushr bits) and 31]
            }
        }
        return String(chars)
    }
}
