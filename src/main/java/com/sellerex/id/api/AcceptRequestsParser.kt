/*
 * Turns a batch reply, a JSON object keyed by scid, into a map of outcomes per scid. Each entry
 * goes through the API's handleResponseData and is wrapped in a FriendAcceptResult on success. An
 * exception for one entry becomes that scid's failure result and does not stop the others.
 */
package com.sellerex.id.api

import com.sellerex.id.util.RequestResult
import com.sellerex.id.model.FriendAcceptResult
import org.json.JSONObject

internal class AcceptRequestsParser(
        private val api: ApiRequests
) : (JSONObject) -> Map<String, RequestResult<FriendAcceptResult, Exception>> {
    override fun invoke(data: JSONObject): Map<String, RequestResult<FriendAcceptResult, Exception>> {
        return parseAcceptResults(data)
    }

    private fun parseAcceptResults(data: JSONObject): Map<String, RequestResult<FriendAcceptResult, Exception>> {
        val results = mutableMapOf<String, RequestResult<FriendAcceptResult, Exception>>()
        for (scid in data.keys()) {
            // The try also covers getJSONObject, so an entry that is not an object fails only its
            // own scid.
            val result: RequestResult<FriendAcceptResult, Exception> = try {
                val responseData = data.getJSONObject(scid)
                val handledData = api.handleResponseData(responseData)
                RequestResult.SuccessResult(FriendAcceptResult(handledData))
            } catch (ex: Exception) {
                RequestResult.FailureResult(ex)
            }
            results[scid] = result
        }
        return results
    }
}
