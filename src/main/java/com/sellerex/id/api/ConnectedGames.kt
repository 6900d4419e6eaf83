/*
 * Fetches the games connected to the signed-in account. It asks profiles.list for that one
 * account's profile and reads the profile's connectedSystems. fetch checks the account and token,
 * then chains the envelope check and parsing onto the request, and connectedSystems picks the
 * matching profile out of the reply.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.util.map
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

/**
 * The games connected to the current account, read from its own profile in the
 * SYSTEM_PROGRESS format of profiles.list.
 */
class ConnectedGames(private val api: SocialApi) {

    fun fetch(): Deferred<Array<IdConnectedSystem>> {
        val account = SupercellId.sharedServices.account
        val accessToken = account?.scidToken
        // With no account or an empty token, no request is sent, and the caller gets an already
        // failed Deferred with code generic.
        if (account == null || accessToken.isNullOrEmpty()) {
            return CompletableDeferred<Array<IdConnectedSystem>>().apply {
                completeExceptionally(ApiError("generic"))
            }
        }
        val params: Map<String, String> = mapOf(
                "scids" to JSONArray(listOf(account.supercellId)).toString(),
                "format" to "SYSTEM_PROGRESS"
        )
        return api.request("/api/profiles.list", params, accessToken)
                .map(HandleResponseDataFn(api))
                .map { data -> connectedSystems(data, account.supercellId) }
    }

    private fun connectedSystems(data: JSONObject, scid: String): Array<IdConnectedSystem> {
        val profiles = data.getJSONArray("profiles")
        // If no profile in the reply has this scid, the call fails with code generic instead of
        // returning an empty list.
        val profile = (0 until profiles.length())
                .map { profiles.getJSONObject(it) }
                .firstOrNull { it.optString("scid") == scid }
                ?: throw ApiError("generic")
        return IdConnectedSystem.listFrom(profile.optJSONArray("connectedSystems")).toTypedArray()
    }
}
