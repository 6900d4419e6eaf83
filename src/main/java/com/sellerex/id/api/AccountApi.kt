/*
 * Account calls built on ApiRequests. Each method sends a request to a fixed path and passes the
 * reply through HandleResponseDataFn bound to this API. A parser then turns the data into a model.
 * Everything is chained on Deferred, so a failure at any step surfaces when the caller awaits.
 */
package com.sellerex.id.api

import com.sellerex.id.model.AccountSettings
import com.sellerex.id.model.IdInfo
import com.sellerex.id.util.map
import kotlinx.coroutines.Deferred

open class AccountApi(
        endpoint: String,
        token: String?
) : ApiRequests(endpoint, token) {

    fun getAccountInfo(): Deferred<IdInfo> {
        return this.request("/api/account/info.get")
                .map(HandleResponseDataFn(this))
                .map(IdInfoFactory)
    }

    fun getSettings(): Deferred<AccountSettings> {
        return this.request("/api/account/settings.get")
                .map(HandleResponseDataFn(this))
                .map(SubscriptionsParseFn(AccountSettings))
    }

    fun setMarketingAccepted(isAccepted: Boolean): Deferred<AccountSettings> {
        // Booleans are sent as the literal strings true and false because request parameters form
        // a string map.
        val params: Map<String, String> = mapOf("accept_marketing" to if (isAccepted) "true" else "false")
        return this.request("/api/account/settings.set", params)
                .map(HandleResponseDataFn(this))
                .map(SubscriptionsParseFn(AccountSettings))
    }

    fun setMarketingConsent(scopeId: String, hasConsent: Boolean): Deferred<AccountSettings.ConsentResult> {
        val params: Map<String, String> = mapOf(
                "marketing_scope" to scopeId,
                "marketing_scope_consent" to if (hasConsent) "true" else "false"
        )
        return this.request("/api/account/settings.setConsent", params)
                .map(HandleResponseDataFn(this))
                .map(ScopeParseFn(AccountSettings.ConsentResult))
    }
}
