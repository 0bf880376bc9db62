/*
 * Turns a JSON string into a compact text token and back. Encoding deflates the UTF-8 bytes, XORs
 * them with a repeating key and Base64-encodes them without line breaks. Decoding undoes these
 * steps in reverse order and then parses the text into a Gson JsonObject. A round trip only works
 * when both public functions get the same key.
 */
package com.dorvador.sdk.mediation.remote_config

import android.util.Base64
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.Deflater
import java.util.zip.Inflater

object EncryptionUtil {

    private fun compress(input: String): ByteArray {
        val data = input.toByteArray(StandardCharsets.UTF_8)
        // The Deflater uses default settings. Its output is drained in 1024-byte chunks until it
        // is finished, and end frees its native memory.
        val deflater = Deflater()
        deflater.setInput(data)
        deflater.finish()

        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        while (!deflater.finished()) {
            val count = deflater.deflate(buffer)
            outputStream.write(buffer, 0, count)
        }
        deflater.end()
        return outputStream.toByteArray()
    }

    private fun decompress(input: ByteArray): String {
        val inflater = Inflater()
        inflater.setInput(input)
        val outputStream = ByteArrayOutputStream()

        // Dynamic buffer size based on input size
        var bufferSize = (input.size / 4).coerceIn(1024, 8192)
        // Example: a 10,000-byte input starts at 2,500. A full read grows it to 3,750, a read
        // under 1,250 bytes shrinks it to 1,875, and the clamp keeps it between 1024 and 8192.
        while (!inflater.finished()) {
            val buffer = ByteArray(bufferSize)
            val count = inflater.inflate(buffer)
            outputStream.write(buffer, 0, count)
            // Adjust buffer size based on decompression ratio
            if (count == bufferSize) {
                bufferSize = (bufferSize * 1.5).toInt()
            } else if (count < bufferSize / 2) {
                bufferSize = (bufferSize * 0.75).toInt()
            }
            bufferSize = bufferSize.coerceIn(1024, 8192)
        }
        inflater.end()
        return outputStream.toString(StandardCharsets.UTF_8.name())
    }

    private fun xorEncrypt(data: ByteArray, key: String): ByteArray {
        // Key chars repeat by index modulo key length, so an empty key throws ArithmeticException.
        // Only the low 8 bits of each char code survive toByte. Example: byte 65 with key code 3
        // gives 66, and 66 XOR 3 gives back 65.
        return data.mapIndexed { index, byte ->
            (byte.toInt() xor key[index % key.length].code).toByte()
        }.toByteArray()
    }

    private fun xorDecrypt(data: ByteArray, key: String): ByteArray {
        return xorEncrypt(data, key) // XOR is symmetric
    }

    fun encryptAndCompress(jsonString: String, key: String): String {
        val compressed = compress(jsonString)
        val encrypted = xorEncrypt(compressed, key)
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    fun decryptAndDecompress(encodedString: String, key: String): JsonObject {
        // DEFAULT decoding also accepts line breaks, so it reads NO_WRAP output. asJsonObject
        // throws if the top-level JSON value is not an object.
        val decoded = Base64.decode(encodedString, Base64.DEFAULT)
        val decrypted = xorDecrypt(decoded, key)
        return JsonParser.parseString(decompress(decrypted)).asJsonObject
    }
}
