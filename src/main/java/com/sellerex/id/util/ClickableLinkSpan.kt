package com.sellerex.id.util

import android.text.style.ClickableSpan
import android.view.View

/**
 * Runs the action on a tap; needs LinkMovementMethod on the text view.
 */
internal class ClickableLinkSpan(private val action: () -> Unit) : ClickableSpan() {

    override fun onClick(widget: View) {
        action()
    }
}
