package com.sellerex.id.ui.cache

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.Deferred

/**
 * The text cache: the texts of the configured language and the default texts. Until a set is
 * loaded, callbacks given to whenLoaded wait.
 */
internal class TextCache {

    data class TextSets(
        val texts: Map<String, String>,
        val defaultTexts: Map<String, String>,
    )

    /**
     * The language whose texts are loaded, null when none is.
     */
    @Volatile
    var language: String? = null

    @Volatile
    private var data: TextSets? = null

    private val waiting = mutableListOf<() -> Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())

    val texts: Map<String, String>
        get() = data?.texts ?: emptyMap()

    val defaultTexts: Map<String, String>
        get() = data?.defaultTexts ?: emptyMap()

    val isLoaded: Boolean
        get() = data != null

    val loader = Loader()

    inner class Loader {
        private var current: Deferred<TextSets>? = null

        /**
         * Only the latest load is published; a failed load keeps the texts already held.
         */
        fun update(deferred: Deferred<TextSets>) {
            synchronized(this) { current = deferred }
            deferred.invokeOnCompletion { error ->
                if (error == null && synchronized(this) { current === deferred }) {
                    @Suppress("EXPERIMENTAL_API_USAGE")
                    publish(deferred.getCompleted())
                }
            }
        }
    }

    /**
     * Drops the texts, so later callbacks wait for the next load.
     */
    fun clear() {
        language = null
        data = null
    }

    /**
     * Runs on the main thread, at once when the texts are loaded and this is the main thread.
     */
    fun whenLoaded(callback: () -> Unit) {
        runOnMain {
            if (data != null) callback() else waiting.add(callback)
        }
    }

    private fun publish(value: TextSets) {
        runOnMain {
            data = value
            val callbacks = waiting.toList()
            waiting.clear()
            callbacks.forEach { it() }
        }
    }

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
