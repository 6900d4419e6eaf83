package com.sellerex.id.ui.ingame.friends

import com.sellerex.id.util.RequestResult

internal object FailedResultsFilter : (Map<String, RequestResult<*, *>>) -> Map<String, Exception> {

    override fun invoke(stringRequestResultMap: Map<String, RequestResult<*, *>>): Map<String, Exception> {
        // Keeps only failed results. The cast throws if an error is not an Exception.
        return stringRequestResultMap.filter {
            it.value.error != null
        }.mapValues { (_, v) -> v.error!! as Exception }
    }
}
