package com.sellerex.id.util

import android.os.Handler
import android.os.Looper

internal object MainThread {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs the block on the main thread at its next turn, also when called from the main thread.
     */
    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
