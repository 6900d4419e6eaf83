package com.sellerex.id.api

import org.json.JSONObject

/**
 * Public form of the handleResponse adapter, usable outside this module.
 */
class HandleResponseFnPublic(private val receiver: ApiRequests) :
    (JSONObject) -> JSONObject by (receiver::handleResponse)
