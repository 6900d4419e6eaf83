package com.sellerex.id.api

import com.sellerex.id.model.AccountSettings
import org.json.JSONObject

/**
 * Parses each object into AccountSettings through the companion's parse function.
 */
internal class SubscriptionsParseFn(private val receiver: AccountSettings.Companion) :
    (JSONObject) -> AccountSettings by (receiver::parse)
