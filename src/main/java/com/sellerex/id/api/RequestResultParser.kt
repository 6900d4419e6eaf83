/*
 * Turns a batch reply keyed by scid into yes/no outcomes. Each scid's object goes through
 * handleResponseDataCheck; a pass records true, and any exception is kept as that scid's failure.
 * Every key gets an entry, so no scid is dropped from the map.
 */
package com.sellerex.id.api

import com.sellerex.id.util.RequestResult
import org.json.JSONObject

internal class RequestResultParser(
        private val api: ApiRequests
) : (JSONObject) -> Map<String, RequestResult<Boolean, Exception>> {
    override fun invoke(data: JSONObject): Map<String, RequestResult<Boolean, Exception>> {
        return parseRequestResults(data)
    }

    private fun parseRequestResults(data: JSONObject): Map<String, RequestResult<Boolean, Exception>> {
        val results = mutableMapOf<String, RequestResult<Boolean, Exception>>()
        for (scid in data.keys()) {
            val result: RequestResult<Boolean, Exception> = try {
                val responseData = data.getJSONObject(scid)
                // Only whether this throws matters; any value it returns is ignored.
                api.handleResponseDataCheck(responseData)
                RequestResult.SuccessResult(true)
            } catch (ex: Exception) {
                RequestResult.FailureResult(ex)
            }
            results[scid] = result
        }
        return results
    }
}
