package com.sellerex.id.api

import com.sellerex.id.model.IdSubscriptions
import org.json.JSONObject

/**
 * Parses each object into an IdSubscriptions.Scope through its companion's parse.
 */
internal class ScopeParseFn(private val receiver: IdSubscriptions.Scope.Companion) :
    (JSONObject) -> IdSubscriptions.Scope by (receiver::parse)
