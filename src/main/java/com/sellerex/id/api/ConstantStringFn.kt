/*
 * Ignores its JSON argument and always returns the string given at construction.
 */
package com.sellerex.id.api

import org.json.JSONObject

internal class ConstantStringFn(private val value: String) : (JSONObject) -> String by { value }
