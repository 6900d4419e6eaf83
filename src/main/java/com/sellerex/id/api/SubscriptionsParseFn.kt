package com.sellerex.id.api

import com.sellerex.id.model.IdSubscriptions
import org.json.JSONObject

/**
 * Parses each object into IdSubscriptions through the companion's parse function.
 */
internal class SubscriptionsParseFn(private val receiver: IdSubscriptions.Companion) :
    (JSONObject) -> IdSubscriptions by (receiver::parse)
