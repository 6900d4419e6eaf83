/*
 * Clickable range over the register label. A tap tracks BUTTON_01, then pushes a registration
 * entry from the main activity found through the fragment held by the handler chain.
 */
package com.sellerex.id.ui.authentication

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.sellerex.id.SupercellId
import com.sellerex.id.tracking.button.ButtonId
import com.sellerex.id.ui.ActivityResolver

internal class RegisterLinkSpan(
        private val textView: TextView,
        private val parent: RegisterButtonHandler,
        private val text: String)
    : ClickableSpan() {

    override fun onClick(v: View) {
        SupercellId.sharedServices.analytics.trackButton(ButtonId.BUTTON_01)

        ActivityResolver.findMainActivity(parent.parent.fragment)?.let { it.pushEntry(it.createRegistrationEntry()) }
    }

    /**
     * Left empty so the default ClickableSpan styling, link color and underline, is not applied.
     * The blue from ForegroundColorSpan shows instead.
     */
    override fun updateDrawState(ds: TextPaint) {
        // hack to remove formatting
    }
}
