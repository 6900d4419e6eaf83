/*
 * Keeps a list of IdAccount objects for one environment as a JSON array in encrypted preferences,
 * and reads it back through SharedDataRequester. saveAccounts writes the list it is given.
 * loadAccounts replaces the accounts field only when the request succeeds.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.IdAccount
import com.sellerex.id.SharedDataRequester
import org.json.JSONArray
import org.json.JSONException

open class AccountStorage(private val context: Context, internal val environment: String) {
    internal var accounts: List<IdAccount> = emptyList()

    fun saveAccounts(accounts: List<IdAccount>) {
        val sharedStorage = EncryptedStorage.getInstance(context)
        val key = EncryptedStorage.storageKey(environment)
        val value = JSONArray().apply {
            accounts.forEach { this.put(it.toJsonObject()) }
        }.toString()

        // If the encrypted preferences could not be created, storage is null and nothing is saved.
        sharedStorage.storage?.putString(key, value)
    }

    fun loadAccounts() {
        if (environment.isEmpty()) return

        val appKey = EncryptedStorage.storageKey(environment)

        SharedDataRequester.requestSharedData(context, appKey).map { jsons ->
            jsons.map {
                // A string that is not valid JSON adds no accounts, and the rest of the load still
                // goes ahead.
                try {
                    IdAccount.fromJsonArray(JSONArray(it))
                } catch (e: JSONException) {
                    emptyList<IdAccount>()
                }
            }.flatten()
        }.onSuccess {
            accounts = it
        }
    }

    companion object
}
