/*
 * Upper-cases a string with the configured locale and colors the whole of it with the accent green
 * color, for display in a TextView.
 */
package com.sellerex.id.ui.sharedaccountselector

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.appendText

internal object AccentTextBinder : (TextView, String) -> CharSequence {
    override fun invoke(view: TextView, text: String): CharSequence {
        // auto text coloring
        val context = view.context
        // Without a context the color can't be resolved, so the text comes back unchanged and not
        // upper-cased.
        return if (context != null) {
            SpannableStringBuilder().appendText(
                text.uppercase(SupercellId.sharedServices.config.locale),
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.accent_green)),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else
            text
    }
}
