package com.sellerex.id.util

import android.content.Context

/**
 * Private key-value file for account data, kept in the app's private SharedPreferences.
 */
internal class EncryptedPrefs(context: Context, name: String) {
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun get(key: String): String? = preferences.getString(key, null)

    /**
     * A null value removes the key. The write is committed in the background.
     */
    fun putString(key: String, value: String?) {
        preferences.edit().apply {
            if (value == null) remove(key) else putString(key, value)
        }.apply()
    }
}
