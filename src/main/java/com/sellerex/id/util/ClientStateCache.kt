package com.sellerex.id.util

import android.content.Context
import org.json.JSONObject

/**
 * The client state of each account, kept for the next start.
 */
internal object ClientStateCache : JsonDiskCache("sellerex-id-client-state") {

    @JvmStatic
    fun writeToDisk(state: JSONObject, context: Context, supercellId: String) =
        write(state, context, supercellId)

    @JvmStatic
    fun readFromDisk(context: Context, supercellId: String): JSONObject? =
        read(context, supercellId)
}
