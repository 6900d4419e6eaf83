package com.sellerex.id.api

import org.json.JSONObject

/**
 * Hands each object to receiver.handleResponseData and returns whatever that returns.
 */
class HandleResponseDataFnSecond(private val receiver: ApiRequests) :
    (JSONObject) -> JSONObject by (receiver::handleResponseData)
