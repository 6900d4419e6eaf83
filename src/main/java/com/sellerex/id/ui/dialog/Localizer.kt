package com.sellerex.id.ui.dialog

import android.content.Context
import android.text.SpannableStringBuilder
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.cache.TextCache

/**
 * Texts by key from the remote text store, in the configured language with the default texts as
 * fallback. The texts themselves are loaded by AssetsApi into its TextCache.
 */
internal class Localizer(val context: Context) {

    @Volatile
    private var language: String? = null

    val textCache: TextCache
        get() = SupercellId.sharedServices.assetsApi.textCache

    /**
     * The first call only records the language. A later change reloads the texts.
     */
    fun setLanguage(language: String) {
        val previous = this.language
        this.language = language
        if (previous != null && previous != language) {
            SupercellId.sharedServices.assetsApi.reloadTexts()
        }
    }

    fun language(): String = language ?: DEFAULT_LANGUAGE

    /**
     * Null until the texts are loaded, and for a key in neither set.
     */
    fun get(key: String): String? {
        val state = textCache
        return state.texts[key] ?: state.defaultTexts[key]
    }

    /**
     * Called once, on the main thread, when the texts are loaded. A key in neither set gives the
     * key itself.
     */
    fun get(key: String, callback: (String) -> Unit) {
        textCache.whenLoaded {
            callback(get(key) ?: key)
        }
    }

    /**
     * The text of the configured language only, without the default fallback.
     */
    fun lookupOverride(key: String): String? = textCache.texts[key]

    companion object {
        const val DEFAULT_LANGUAGE = "en"

        /**
         * Replaces each "{name}" with its parameter; spans in the parameters are kept.
         */
        @JvmStatic
        fun format(text: String, params: Map<String, CharSequence>): CharSequence {
            if (params.isEmpty()) return text
            val builder = SpannableStringBuilder(text)
            for ((name, value) in params) {
                val placeholder = "{$name}"
                var index = builder.indexOf(placeholder)
                while (index >= 0) {
                    builder.replace(index, index + placeholder.length, value)
                    index = builder.indexOf(placeholder, index + value.length)
                }
            }
            return builder
        }
    }
}
