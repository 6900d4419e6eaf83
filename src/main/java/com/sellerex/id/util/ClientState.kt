package com.sellerex.id.util

import android.content.Context
import org.json.JSONObject

/**
 * Per-account client state, kept on disk between windows by [ClientStateCache].
 */
internal class ClientState : ObservableValue<JSONObject>() {

    /**
     * Reads the stored state in the background. A value set meanwhile is kept.
     */
    fun load(context: Context, supercellId: String) {
        runAsync { ClientStateCache.readFromDisk(context, supercellId) }
            .onSuccess { stored -> if (stored != null) update { it ?: stored } }
    }
}
