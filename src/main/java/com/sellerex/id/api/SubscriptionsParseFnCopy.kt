package com.sellerex.id.api

import com.sellerex.id.model.IdSubscriptions
import org.json.JSONObject

/**
 * Another adapter over IdSubscriptions.parse; it behaves the same as SubscriptionsParseFn.
 */
internal class SubscriptionsParseFnCopy(private val receiver: IdSubscriptions.Companion) :
    (JSONObject) -> IdSubscriptions by (receiver::parse)
