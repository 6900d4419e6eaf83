package com.sellerex.id.api

import org.json.JSONObject

/**
 * Hands every object to receiver.handleResponseData; holds no state besides the receiver.
 */
class HandleResponseDataFnCopy(private val receiver: SocialApi) :
    (JSONObject) -> JSONObject by (receiver::handleResponseData)
