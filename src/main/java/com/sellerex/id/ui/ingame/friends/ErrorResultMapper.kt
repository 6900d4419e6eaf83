/*
 * Turns a map of request results into a map of their errors. Entries without an error are dropped,
 * and the original keys are kept.
 */
package com.sellerex.id.ui.ingame.friends

import com.sellerex.id.util.RequestResult

// Maps key-to-error for all failed results
internal object ErrorResultMapper : (Map<String, RequestResult<*, *>>) -> Map<String, Exception> {

    override fun invoke(responses: Map<String, RequestResult<*, *>>): Map<String, Exception> {
        return responses.filter { it.value.error != null }
                        .mapValues { (_, result) -> result.error!! as Exception }
    }

}
