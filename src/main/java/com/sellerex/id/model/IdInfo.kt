package com.sellerex.id.model

import org.json.JSONObject

/**
 * The account's own contact details as the account server holds them.
 */
class IdInfo(json: JSONObject) {
    val scid: String = json.optString("scid")
    val email: String? = json.optStringOrNull("email")
    val phone: String? = json.optStringOrNull("phone")
    val name: String? = json.optStringOrNull("name")
}
