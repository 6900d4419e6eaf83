package com.sellerex.id.api

import org.json.JSONObject

/**
 * Hands every object to receiver.handleResponseData; holds no state besides the receiver.
 */
class HandleResponseDataFnCopy(private val receiver: ApiRequests) :
    (JSONObject) -> JSONObject by (receiver::handleResponseData)
