package com.sellerex.id.api

import org.json.JSONObject

/**
 * Adapts ApiRequests.handleResponseData into a function value; each call goes straight to the
 * receiver.
 */
internal class HandleResponseDataFn(private val receiver: ApiRequests) :
    (JSONObject) -> JSONObject by (receiver::handleResponseData)
