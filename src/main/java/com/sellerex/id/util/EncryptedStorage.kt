/*
 * Wraps EncryptedPrefs in one shared instance built through SingletonHolder. If construction
 * throws, storage stays null for the life of that instance.
 */
package com.sellerex.id.util

import android.content.Context

internal class EncryptedStorage private constructor(context: Context) {
    val storage: EncryptedPrefs?

    init {
        storage = try {
            EncryptedPrefs(context, "com.sellerex.id.util.SharedDataStorage")
        } catch (e: Exception) {
            null
        }
    }

    companion object : SingletonHolder<EncryptedStorage, Context>(::EncryptedStorage) {
        /**
         * Environment "prod" gives the key SCID_prod_accounts.
         */
        fun storageKey(environment: String) = "SCID_${environment}_accounts"
    }
}
