package com.sellerex.id.api

import com.sellerex.id.model.AccountSettings
import com.sellerex.id.model.IdInfo
import com.sellerex.id.util.map
import kotlinx.coroutines.Deferred

/**
 * Account endpoints. Each call requests a path under the base URL, then maps the JSON through a
 * response handler and then a parser.
 */
open class AccountApi(
        baseUrl: String,
        userAgent: String?
) : ApiRequests(baseUrl, userAgent) {

    /**
     * Later requests use the new base URL and user agent.
     */
    fun setEndpoint(baseUrl: String, userAgent: String?) {
        super.setBaseUrl(baseUrl, userAgent)
    }

    fun getAccountInfo(): Deferred<IdInfo> {
        return this.request("/api/account/info.get")
                .map(AccountInfoResponseHandler(this))
                .map(AccountInfoParser)
    }

    fun getSettings(): Deferred<AccountSettings> {
        return this.request("/api/account/settings.get")
                .map(SettingsResponseHandler(this))
                .map(SettingsParser(AccountSettings))
    }

    fun setMarketingAccepted(isAccepted: Boolean): Deferred<AccountSettings> {
        // Booleans are sent as the literal strings "true" or "false".
        val params: Map<String, String> = mapOf("accept_marketing" to if (isAccepted) "true" else "false")
        return this.request("/api/account/settings.set", params)
                .map(SetSettingsResponseHandler(this))
                .map(SettingsUpdateParser(AccountSettings))
    }

    fun setMarketingConsent(scopeId: String, hasConsent: Boolean): Deferred<AccountSettings.ConsentResult> {
        // Sets consent for one marketing scope per call. The result is a ConsentResult, not the
        // full settings.
        val params: Map<String, String> = mapOf(
                "marketing_scope" to scopeId,
                "marketing_scope_consent" to if (hasConsent) "true" else "false"
        )
        return this.request("/api/account/settings.setConsent", params)
                .map(ConsentResponseHandler(this))
                .map(ConsentParser(AccountSettings.ConsentResult))
    }
}
