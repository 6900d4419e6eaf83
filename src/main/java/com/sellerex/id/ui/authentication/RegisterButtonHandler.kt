/*
 * Final step of the register text chain. It combines the description and the button label into one
 * spannable, then colors the label, makes it clickable and appends an icon. The result is applied
 * only if the weakly held TextView still exists.
 */
package com.sellerex.id.ui.authentication

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import androidx.core.content.res.ResourcesCompat
import com.sellerex.id.R
import com.sellerex.id.util.ImageLoader

internal class RegisterButtonHandler(
        val parent: RegisterDescriptionHandler,
        private val descriptionText: String)
    : (String) -> Unit {

    override fun invoke(buttonText: String) {
        parent.textReference.get()?.let {
            // Spaces in the label become non-breaking so the label never wraps. Because the
            // replacement keeps the length, the offsets below stay valid.
            val spannable = SpannableStringBuilder()
                    .append(descriptionText)
                    .append("  ")
                    .append(buttonText.replace(' ', '\u00A0'))
                    .append("  ")

            // Worked example with a two-character description and the label "Go now": the length
            // is 2+2+6+2 = 12 and the span starts at 12-2-6 = 4. The span covers the label and
            // both trailing spaces.
            spannable.setSpan(ForegroundColorSpan(
                    ResourcesCompat.getColor(it.resources, R.color.text_blue, null)),
                    spannable.length - 2 - buttonText.length,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Replaces the final space with the icon bitmap, so the icon sits inside the colored,
            // clickable range.
            spannable.setSpan(
                    ImageSpan(it.context, ImageLoader.loadIconBitmap(it.context), ImageSpan.ALIGN_BOTTOM),
                    spannable.length - 1, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannable.setSpan(
                    RegisterLinkSpan(it, this, buttonText),
                    spannable.length - 2 - buttonText.length, spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            it.text = spannable
        }
    }
}
