package com.sellerex.id.api

import org.json.JSONObject

/**
 * Module-internal adapter; every call is forwarded to receiver.handleResponseData unchanged.
 */
internal class HandleResponseDataFnThird(private val receiver: ApiRequests) :
    (JSONObject) -> JSONObject by (receiver::handleResponseData)
