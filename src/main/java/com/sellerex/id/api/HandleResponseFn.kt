package com.sellerex.id.api

import org.json.JSONObject

/**
 * Adapts SocialApi.handleResponse into a function value; each call goes to the receiver.
 */
internal class HandleResponseFn(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject by (receiver::handleResponse)
