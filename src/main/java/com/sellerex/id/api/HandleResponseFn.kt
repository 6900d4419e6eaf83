package com.sellerex.id.api

import org.json.JSONObject

/**
 * Adapts ApiRequests.handleResponse into a function value; each call goes to the receiver.
 */
internal class HandleResponseFn(private val receiver: ApiRequests) :
    (JSONObject) -> JSONObject by (receiver::handleResponse)
