/*
 * Loads a secret key from the app's bundled properties asset, caches it in this object for the
 * process, and converts it to the byte form SQLCipher takes as a database passphrase.
 */
package com.dorvador.sdk.mediation.internal

import android.content.Context
import net.sqlcipher.database.SQLiteDatabase
import java.util.Properties

object EncryptionUtils {
    private var cachedSecretKey: String? = null

    fun getPassphrase(context: Context): ByteArray {
        val passphrase = getSecretKey(context).toCharArray()

        return SQLiteDatabase.getBytes(passphrase)
    }

    fun getSecretKey(context: Context): String {
        // After the first successful load, the asset is not read again.
        cachedSecretKey?.let { return it }

        val properties = Properties()
        val assetManager = context.assets
        try {
            assetManager.open("secret.sprops").use { input ->
                properties.load(input)
                cachedSecretKey = properties.getProperty("SECRET_KEY")
                    ?: throw IllegalStateException("SECRET_KEY not found")
            }
            return cachedSecretKey!!
        } catch (e: Exception) {
            // Any failure, including the missing-key IllegalStateException, surfaces as a
            // RuntimeException with the cause attached.
            throw RuntimeException("Failed to load secret key: ${e.message}", e)
        }
    }
}
