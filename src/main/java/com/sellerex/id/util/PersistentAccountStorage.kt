/*
 * Keeps the signed-in account, the known accounts, pending registration and login details, and a
 * tutorial flag in encrypted key-value storage, under keys prefixed with the environment. Accounts
 * live in memory in accountsById and currentAccount: loadAccounts fills them, storeAccount and
 * forgetAccount change them, and saveAccounts writes them back as JSON. Pending and tutorial
 * values are read and written straight through to storage. With an empty environment every read
 * gives null and every write is skipped.
 */
package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.IdAccount
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdAccountStorage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal open class PersistentAccountStorage(private val appContext: Context, internal val environment: String) :
    SupercellIdAccountStorage {

    override var currentAccount: IdAccount? = null

    private fun readValue(key: String): String? {
        if (environment.isEmpty()) return null

        // Keys take the form SCID_<environment>_<key>, so environment "prod" and key "accounts"
        // give "SCID_prod_accounts", and when storage is null the result is null.
        return SecureStorage.getInstance(appContext).storage?.get("${storagePrefix}_${key}")
    }

    internal fun writeValue(key: String, value: String?) {
        if (environment.isEmpty()) return

        SecureStorage.getInstance(appContext)
            .putValue("${storagePrefix}_${key}", value)
    }

    /**
     * Keyed by supercellId, so an account with an existing id replaces the old entry; the whole
     * map is swapped, never mutated.
     */
    var accountsById: Map<String, IdAccount> = mapOf()

    /**
     * Only changes memory, so call saveAccounts afterwards to persist; with rememberMe false the
     * account is removed rather than flagged.
     */
    fun storeAccount(rememberMe: Boolean, account: IdAccount) {
        accountsById = if (rememberMe) {
            accountsById + mapOf(account.supercellId to account)
        } else {
            accountsById - account.supercellId
        }
    }

    fun loadAccounts() {
        readValue("currentAccount")?.let { jsonString ->
            try {
                // A malformed stored value throws JSONException, which is swallowed, so
                // currentAccount keeps its previous value.
                currentAccount = IdAccount(JSONObject(jsonString))
            } catch (e: JSONException) {}
        }

        readValue("accounts")?.let { jsonString ->
            try {
                // One entry that fails to parse abandons the whole list and leaves accountsById
                // unchanged; duplicate ids keep the last entry.
                val json = JSONArray(jsonString)
                val list = (0 until json.length()).map { IdAccount(json.getJSONObject(it)) }
                accountsById = list.associateBy { it.supercellId }
            } catch (e: JSONException) {}
        }
    }

    fun saveAccounts() {
        // A null currentAccount is written as the text "null", which loadAccounts cannot parse as
        // an object and so ignores.
        writeValue("currentAccount", currentAccount?.toJsonObject().toString())

        var array = JSONArray()
        for (account in accountsById.values) {
            array = array.put(account.toJsonObject())
        }
        writeValue("accounts", array.toString())

        // Every account is written locally, but only those flagged rememberMe are passed to the
        // shared account storage.
        val accounts = accountsById.values.filter { it.rememberMe }
        SupercellId.sharedServices.sharedAccountStorage.saveAccounts(accounts)
    }

    override val accounts: Array<IdAccount>
        get() = accountsById.values.sortedWith(EmailComparator()).toTypedArray()

    /**
     * Drops the account from memory, clears currentAccount if it matches, then saves at once; an
     * unknown id still triggers a save.
     */
    override fun forgetAccount(supercellId: String, emailOrPhone: String?) {
        if (accountsById.containsKey(supercellId)) {
            accountsById = accountsById - supercellId
        }

        if (currentAccount?.supercellId == supercellId) {
            currentAccount = null
        }

        saveAccounts()
    }

    override val pendingRegistration: IdPendingRegistration?
        get() {
            val jsonString = readValue("pendingRegistration")
            return if (jsonString != null) {
                try {
                    IdPendingRegistration(JSONObject(jsonString))
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            }
        }

    override fun setPendingRegistrationWithEmail(email: String, rememberMe: Boolean) {
        writeValue("pendingRegistration", IdPendingRegistration(email, null, rememberMe).toJSONObject().toString())
    }

    override fun setPendingRegistrationWithPhone(phone: String) {
        writeValue("pendingRegistration", IdPendingRegistration(null, phone, false).toJSONObject().toString())
    }

    override fun clearPendingRegistration() {
        writeValue("pendingRegistration", null)
    }

    override val pendingLogin: IdLoginDetails?
        get() {
            val jsonString = readValue("pendingLogin")
            return if (jsonString != null ) {
                try {
                    IdLoginDetails(JSONObject(jsonString))
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            }
        }

    override fun setPendingLoginWithEmail(email: String, rememberMe:Boolean) {
        writeValue("pendingLogin", IdLoginDetails(email, null, rememberMe, true).toJSONObject().toString())
    }

    override fun setPendingLoginWithPhone(phone: String, rememberMe: Boolean) {
        writeValue("pendingLogin", IdLoginDetails(null, phone, rememberMe, true).toJSONObject().toString())
    }

    override fun clearPendingLogin() {
        writeValue("pendingLogin", null)
    }

    override val isTutorialComplete: Boolean
        get() = readValue("tutorialComplete") == true.toString()

    override fun setTutorialComplete() {
        writeValue("tutorialComplete", true.toString())
    }

    private val storagePrefix: String = "SCID_$environment"

    companion object {
        /**
         * Uses the remote value when it is positive and otherwise falls back to 50, so 0 gives 50
         * and 20 gives 20; it is read again on each access.
         */
        val maxStoredAccounts get() = SupercellId.remoteConfiguration.getLong(RemoteConfigKey.MAX_STORED_ACCOUNTS)
            ?.takeIf { it > 0 } ?: 50L

        /**
         * Needs non-empty token and scidToken, at least one non-empty account or mobile app token,
         * and a scid claim that decodes from scidToken.
         */
        fun hasValidCredentials(
            token: String,
            scidToken: String,
            accountToken: String?,
            mobileAppToken: String?
        ): Boolean {
            if (token.isEmpty()) return false
            if (scidToken.isEmpty()) return false
            if (accountToken.isNullOrEmpty() && mobileAppToken.isNullOrEmpty()) return false

            val scid = extractScid(scidToken)
            return !scid.isNullOrEmpty()
        }

        fun extractScid(scidToken: String): String? = JwtDecoder.decodeJwt(scidToken)
            ?.let {
                // A JSON null and a non-string scid both end as null, as does a token that fails
                // to decode.
                var scid = it.opt("scid")
                if (scid == null || scid == JSONObject.NULL) {
                    scid = null
                }
                scid as? String
            }
    }
}
