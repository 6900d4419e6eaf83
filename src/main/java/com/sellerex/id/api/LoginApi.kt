/*
 * Sends account login and account-creation calls through the inherited request and turns each
 * reply into a typed Deferred. Each public method builds a string map of form fields, posts it to
 * one endpoint, then chains map stages: first a response handler (HandleResponseFn or
 * HandleResponseDataFn bound to this instance), then a converter to the result type. Where both
 * email and phone are accepted, email wins when both are non-null, and a call with neither returns
 * a Deferred that has already failed with ApiError("generic") and sends nothing.
 */
package com.sellerex.id.api

import com.sellerex.id.SupercellId
import com.sellerex.id.model.LoginFlowState
import com.sellerex.id.model.ScidToken
import com.sellerex.id.util.map
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

open class LoginApi(endpoint: String, token: String?) :
    ApiRequests(endpoint, token) {

    // Login

    fun requestLogin(email: String?, phone: String?, legal: Boolean): Deferred<Boolean> {
        // Language, game and environment come from SupercellId.sharedServices when each call is
        // made, so they follow the shared state at that moment.
        val data = if (email != null) {
            mapOf(
                "lang" to SupercellId.sharedServices.localizer.language(),
                "email" to email,
                "game" to SupercellId.sharedServices.config.game,
                "env" to SupercellId.sharedServices.config.environment)

        } else if (phone != null) {
            mapOf(
                "lang" to SupercellId.sharedServices.localizer.language(),
                "phone" to phone,
                "game" to SupercellId.sharedServices.config.game,
                "env" to SupercellId.sharedServices.config.environment)
        } else {
            // No request is sent here; callers see the failure only when awaiting the returned
            // Deferred.
            return CompletableDeferred<Boolean>().apply {
                completeExceptionally(ApiError("generic"))
            }
        }
        // Both login entry points share postLogin, so their replies pass through the same two
        // stages.
        return postLogin(data, legal)
    }

    /**
     * Unlike requestLogin, this path always uses email and always adds "young_player" set to
     * "true".
     */
    fun loginByEmail(email: String, legal: Boolean): Deferred<Boolean> {
        val data = mapOf(
            "lang" to SupercellId.sharedServices.localizer.language(),
            "email" to email,
            "game" to SupercellId.sharedServices.config.game,
            "env" to SupercellId.sharedServices.config.environment,
            "young_player" to "true")
        return postLogin(data, legal)
    }

    /**
     * The legal flag only picks the third argument of request: an empty string when true, null
     * when false.
     */
    private fun postLogin(data: Map<String, String>, legal: Boolean): Deferred<Boolean> {
        // Two stages: HandleResponseFn checks the raw response, then AlwaysTrueCheck reduces it to
        // a Boolean.
        return request("/api/account/login", data, if (legal) "" else null)
            .map(HandleResponseFn(this))
            .map(AlwaysTrueCheck)
    }

    fun validatePin(
        email: String?,
        phone: String?,
        pin: String,
        legal: Boolean
    ): Deferred<LoginFlowState> {
        // The PIN travels with whichever identifier was picked; language, game and environment are
        // not sent here.
        val data = if (email != null) {
            mapOf("email" to email, "pin" to pin)
        } else if (phone != null) {
            mapOf("phone" to phone, "pin" to pin)
        } else {
            return CompletableDeferred<LoginFlowState>().apply {
                completeExceptionally(ApiError("generic"))
            }
        }

        // HandleResponseDataFn yields an object that LoginFlowStateFactory then turns into the
        // LoginFlowState the caller awaits.
        return request("/api/account/login.validate", data, if (legal) "" else null)
            .map(HandleResponseDataFn(this))
            .map(LoginFlowStateFactory)
    }


    fun confirmLoginPin(
        email: String?,
        phone: String?,
        pin: String,
        legal: Boolean
    ): Deferred<ScidToken> {

        val data = if (email != null) {
            mapOf("email" to email, "pin" to pin)
        } else if (phone != null) {
            mapOf("phone" to phone, "pin" to pin)
        } else {
            return CompletableDeferred<ScidToken>().apply {
                completeExceptionally(ApiError("generic"))
            }
        }

        // The same PIN fields as validatePin go to the confirm endpoint, and the data is parsed
        // into a ScidToken.
        return request("/api/account/login.confirm", data, if (legal) "" else null)
            .map(HandleResponseDataFn(this))
            .map(ScidTokenParseFn(ScidToken.Companion))
    }

    // Account creation

    fun requestCreateAccount(email: String?, phone: String?, legal: Boolean): Deferred<Boolean> {
        val data = if (email != null) {
            // accept_marketing mirrors the legal flag, so legal=true sends "true"; the recaptcha
            // field is always the four-letter string "null".
            mapOf(
                "lang" to SupercellId.sharedServices.localizer.language(),
                "accept_marketing" to if (legal) "true" else "false",
                "g-recaptcha-response" to "null",
                "email" to email
            )
        } else if (phone != null) {
            mapOf(
                "lang" to SupercellId.sharedServices.localizer.language(),
                "accept_marketing" to if (legal) "true" else "false",
                "g-recaptcha-response" to "null",
                "phone" to phone)

        } else {
            return CompletableDeferred<Boolean>().apply {
                completeExceptionally(ApiError("generic"))
            }
        }

        return createAccount(data)
    }

    /**
     * Public so callers can post their own field map; unlike the login calls, no third argument is
     * passed to request.
     */
    fun createAccount(data: Map<String, String>): Deferred<Boolean> {
        return request("/api/account/create", data)
            .map(HandleResponseFn(this))
            .map(AlwaysTrueCheck)
    }

    fun confirmAccountCreation(
        email: String?,
        phone: String?,
        pin: String
    ): Deferred<ScidToken.BoundScidToken> {

        val data = if (email != null) {
            mapOf("email" to email, "pin" to pin)
        } else if (phone != null) {
            mapOf("phone" to phone, "pin" to pin)
        } else {
            return CompletableDeferred<ScidToken.BoundScidToken>().apply {
                completeExceptionally(ApiError("generic"))
            }
        }

        // Like createAccount, it passes no third argument to request, and the data becomes a
        // BoundScidToken.
        return request("/api/account/create.confirm", data)
            .map(HandleResponseDataFn(this))
            .map(BoundScidTokenFactory)
    }
}
