package com.sellerex.id.api

import org.json.JSONObject

/**
 * Adapts SocialApi.handleResponseData into a function value; each call goes straight to the
 * receiver.
 */
internal class HandleResponseDataFn(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject by (receiver::handleResponseData)
