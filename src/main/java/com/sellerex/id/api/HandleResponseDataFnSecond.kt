package com.sellerex.id.api

import org.json.JSONObject

/**
 * Hands each object to receiver.handleResponseData and returns whatever that returns.
 */
class HandleResponseDataFnSecond(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject by (receiver::handleResponseData)
