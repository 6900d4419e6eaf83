package com.sellerex.id.util

import android.content.Context
import com.sellerex.id.model.IdProfile
import org.json.JSONException

/**
 * The last profile shown for each account, kept for the next start.
 */
internal object ProfileCache : JsonDiskCache("sellerex-id-profiles") {

    @JvmStatic
    fun writeToDisk(profile: IdProfile, context: Context, supercellId: String) =
        write(profile.toJson(), context, supercellId)

    @JvmStatic
    fun readFromDisk(context: Context, supercellId: String): IdProfile? = try {
        read(context, supercellId)?.let { IdProfile(it) }
    } catch (e: JSONException) {
        null
    }
}
