package com.sellerex.id.model

import org.json.JSONObject

/**
 * Marketing settings of the account: the general acceptance and the consent per marketing scope.
 */
class AccountSettings(
        val marketingAccepted: Boolean,
        val scopes: List<ConsentResult>
) {
    /**
     * The consent for one marketing scope.
     */
    class ConsentResult(
            val scope: String,
            val hasConsent: Boolean
    ) {
        companion object {
            fun parse(json: JSONObject): ConsentResult =
                    ConsentResult(json.getString("scope"), json.optBoolean("hasConsent", false))
        }
    }

    companion object {
        fun parse(json: JSONObject): AccountSettings = AccountSettings(
                json.optBoolean("marketingAccepted", false),
                json.optJSONArray("scopes").objects().map(ConsentResult::parse)
        )
    }
}
