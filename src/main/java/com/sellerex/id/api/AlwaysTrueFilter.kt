package com.sellerex.id.api

import org.json.JSONObject

/**
 * Accepts every object whatever its content; the predicate never returns false.
 */
object AlwaysTrueFilter : (JSONObject) -> Boolean by { true }
