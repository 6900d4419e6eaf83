/*
 * Opens an encrypted preferences file for persistent values, and if opening throws, storage stays
 * null and putValue returns null without writing.
 */
package com.sellerex.id.util

import android.content.Context

internal class SecureStorage private constructor(context: Context) {

    internal val storage: EncryptedPrefs?

    init {
        storage = try {
            EncryptedPrefs(context, "com.sellerex.id.util.PersistentStorage")
        } catch (e: Exception) {
            // Without encrypted storage nothing is read or written
            null
        }
    }

    companion object : SingletonHolder<SecureStorage, Context>(::SecureStorage)

    fun putValue(key: String, value: String?): Unit? = storage?.putString(key, value)
}
