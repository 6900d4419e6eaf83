/*
 * Social calls: profile, friend requests, invites and profile lists. The three-argument request is
 * overridden as final, so it first checks the shared config's social feature flag. When the flag
 * is off, it returns an already failed Deferred instead of calling the server. Each method builds
 * a string parameter map, sends it, checks the reply with HandleResponseFn or HandleResponseDataFn
 * bound to this API, and maps the result with a parser. The profile-list methods read accounts or
 * friends from SupercellId first and may skip the request entirely.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.model.AccountModel
import com.sellerex.id.model.FriendAcceptResult
import com.sellerex.id.model.IdWithAccounts
import com.sellerex.id.model.IdProfile
import com.sellerex.id.model.IngameFriendProfile
import com.sellerex.id.util.RequestResult
import com.sellerex.id.util.map
import com.sellerex.id.util.mapOfNonNullValues
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject

open class SocialApi(
        endpoint: String,
        token: String?
) : ApiRequests(endpoint, token) {

    /**
     * Being final, subclasses cannot bypass the check. The flag is read on every call, so a config
     * change applies to the next request.
     */
    final override fun request(
            url: String,
            params: Map<String, String>?,
            accessToken: String?
    ): Deferred<JSONObject> {
        return when {
            SupercellId.sharedServices.config.socialFeatureEnabled -> super.request(url, params, accessToken)
            else -> {
                val deferred = CompletableDeferred<JSONObject>()
                // Failing the Deferred instead of throwing keeps this error on the same path as
                // server errors: it appears when the caller awaits.
                deferred.completeExceptionally(ApiError("social_feature_disabled"))
                deferred
            }
        }
    }

    fun getProfile(): Deferred<IdProfile> {
        return this.request("/api/profile.get")
                .map(HandleResponseDataFn(this))
                .map(IdProfileFactory)
    }

    /**
     * Sends only the given fields; the answer is the server's profile.
     */
    fun updateProfile(name: String?, avatarImage: String?, onlineStatusHidden: Boolean?, friendRequestsDisabled: Boolean?): Deferred<IdProfile> {
        // A non-null flag becomes its toString text, true or false.
        val params = mapOfNonNullValues(
                "name" to name,
                "avatarImage" to avatarImage,
                "onlineStatusHidden" to onlineStatusHidden?.toString(),
                "friendRequestsDisabled" to friendRequestsDisabled?.toString()
        )
        return this.request("/api/profile.update", params)
                .map(HandleResponseDataFn(this))
                .map(IdProfileFactory)
    }

    /**
     * The submitted name is handed to ConstantStringFn, which returns it once the server accepted it.
     */
    fun validateProfileName(name: String): Deferred<String> {
        val params: Map<String, String> = mapOf("name" to name)
        return this.request("/api/profile.validate", params)
                .map(HandleResponseFn(this))
                .map(ConstantStringFn(name))
    }

    fun rejectFriendRequest(requesterScid: String): Deferred<Boolean> {
        return this.sendScidRequest(requesterScid, "/api/friends.rejectRequest")
    }

    fun sendScidRequest(scid: String, endpoint: String): Deferred<Boolean> {
        // Shared by single-scid actions. Once the reply passes HandleResponseFn the result is
        // always true, and failures arrive as exceptions instead.
        val params: Map<String, String> = mapOf("scid" to scid)
        return this.request(endpoint, params)
                .map(HandleResponseFn(this))
                .map { true }
    }

    fun createFriendRequests(
            requesterScids: List<String>,
            source: String?
    ): Deferred<Map<String, RequestResult<Boolean, Exception>>> {
        val params = mapOfNonNullValues(
                "scids" to JSONArray(requesterScids).toString(),
                "source" to source
        )
        return this.request("/api/friends.createRequest", params)
                .map(HandleResponseDataFn(this))
                .map(RequestResultParser(this))
    }

    fun acceptFriendRequests(scids: List<String>): Deferred<Map<String, RequestResult<FriendAcceptResult, Exception>>> {
        val params: Map<String, String> = mapOf(
                "scids" to JSONArray(scids).toString()
        )
        return this.request("/api/friends.acceptRequest", params)
                .map(HandleResponseDataFn(this))
                .map(AcceptRequestsParser(this))
    }

    fun inviteToPlay(scids: Collection<String>): Deferred<Boolean> {
        val params: Map<String, String> = mapOf(
                "scids" to JSONArray(scids).toString()
        )
        return this.request("/api/ingame.invitetoplay", params)
                .map(HandleResponseFn(this))
                .map(AlwaysTrueCheck)
    }

    fun getIngameFriendProfiles(): Deferred<List<IngameFriendProfile>> {
        val friends = SupercellId.getIngameFriends()
        // With no in-game friends nothing is sent, and an already completed empty list is
        // returned, so the feature check is skipped too.
        if (friends.isEmpty()) {
            return CompletableDeferred(listOf())
        }
        val scids = friends.map { it.supercellId }
        return this.request("/api/profiles.list", mapOf("scids" to JSONArray(scids).toString()))
                .map(HandleResponseDataFn(this))
                .map(FriendProfilesParser(friends))
    }

    fun getAccountProfiles(): Deferred<List<AccountModel>> {
        val accounts = SupercellId.getAccounts().toList()
        // The first non-empty scidToken authorizes the lookup for all accounts. For example,
        // tokens "", "t2" use t2. If there is none, no request is made.
        val accessToken = accounts.map { it.scidToken }.firstOrNull { it.isNotEmpty() }
        return if (accessToken != null) {
            val scids = accounts.map { it.supercellId }
            val params: Map<String, String> = mapOf(
                    "scids" to JSONArray(scids).toString(),
                    "format" to "SYSTEM_PROGRESS"
            )
            // The explicit token is passed in place of this API's own token for this call.
            return this.request("/api/profiles.list", params, accessToken)
                    .map(HandleResponseDataFn(this))
                    .map(AccountProfilesParser(accounts))
        } else {
            // Without a token, each account still gets a model with its other three fields null,
            // giving one entry per account.
            CompletableDeferred(accounts.map { AccountModel(it, null, null, null) })
        }
    }

    fun getFullProfiles(): Deferred<List<IdWithAccounts>> {
        val accounts = SupercellId.sharedServices.rememberedAccounts
        val accessToken = accounts.map { it.scidToken }.firstOrNull { it.isNotEmpty() }
        return if (accessToken != null) {
            // distinct ensures a scid shared by several remembered accounts is sent once, e.g. A,
            // A, B sends [A, B].
            val scids = accounts.map { it.supercellId }.distinct()
            val params: Map<String, String> = mapOf(
                    "scids" to JSONArray(scids).toString(),
                    "format" to "FULL"
            )
            return this.request("/api/profiles.list", params, accessToken)
                    .map(HandleResponseDataFn(this))
                    .map(ProfilesListParser(accounts))
        } else {
            // Unlike getAccountProfiles, having no token here is an error, and the Deferred fails
            // with ApiError generic.
            val error = ApiError("generic")
            val deferred = CompletableDeferred<List<IdWithAccounts>>()
            deferred.completeExceptionally(error)
            deferred
        }
    }
}
