package com.sellerex.id.ui

import android.os.Bundle
import com.sellerex.id.util.NormalizedError

/**
 * Builds the dialog for an error from its title and message keys and the message's detail.
 */
object ErrorDialogFactory {
    const val BUTTON_KEY = "btn_ok"

    fun create(e: NormalizedError): AlertDialogFragment = ErrorDialogFragment().apply {
        arguments = Bundle().apply {
            putString("title", e.titleKey)
            putString("text", e.messageKey)
            putString("button", BUTTON_KEY)
            e.detail?.let { putStringArray("detail", arrayOf(it.first, it.second)) }
        }
    }
}
