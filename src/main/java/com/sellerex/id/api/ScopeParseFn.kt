package com.sellerex.id.api

import com.sellerex.id.model.AccountSettings
import org.json.JSONObject

/**
 * Parses each object into an AccountSettings.ConsentResult through its companion's parse.
 */
internal class ScopeParseFn(private val receiver: AccountSettings.ConsentResult.Companion) :
    (JSONObject) -> AccountSettings.ConsentResult by (receiver::parse)
