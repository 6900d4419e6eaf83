package com.sellerex.id.model

import org.json.JSONObject

/**
 * Where a login stands after the pin was validated: whether the id is already bound to this
 * game, the game account it is connected to, and whether the login should be remembered.
 */
data class LoginFlowState(
        val bound: Boolean,
        val connectedSystem: IdConnectedSystem?,
        val shouldRemember: Boolean
) {
    constructor(json: JSONObject) : this(
            bound = json.optBoolean("bound", false),
            connectedSystem = json.optJSONObject("connectedSystem")?.let(::IdConnectedSystem),
            shouldRemember = json.optBoolean("shouldRemember", false)
    )
}
