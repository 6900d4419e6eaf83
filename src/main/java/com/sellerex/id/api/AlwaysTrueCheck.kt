/*
 * Ignores its JSON argument and always answers true.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal object AlwaysTrueCheck : (JSONObject) -> Boolean by { true }
