package com.sellerex.id.api

import com.sellerex.id.model.AccountSettings
import org.json.JSONObject

/**
 * Another adapter over AccountSettings.parse; it behaves the same as SubscriptionsParseFn.
 */
internal class SubscriptionsParseFnCopy(private val receiver: AccountSettings.Companion) :
    (JSONObject) -> AccountSettings by (receiver::parse)
