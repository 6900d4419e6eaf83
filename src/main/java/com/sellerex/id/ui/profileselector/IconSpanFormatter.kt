/*
 * Appends two spaces to the localized text, then, when the view has a context, covers only the
 * last space with a bottom-aligned image span of the icon bitmap. The icon ends up after the text
 * with one space before it; e.g. "Play" becomes length 6 and the image spans index 5 to 6.
 */
package com.sellerex.id.ui.profileselector

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.TextView
import com.sellerex.id.util.ImageLoader

internal object IconSpanFormatter : Function2<TextView, String, CharSequence> {
    override fun invoke(textView: TextView, loadedLocalizedText: String): CharSequence {
        val span = SpannableStringBuilder().append(loadedLocalizedText).append("  ")

        val context = textView.context

        context?.let { viewContext ->
            ImageLoader.loadIconBitmap(viewContext).let { image ->
                span.setSpan(
                    ImageSpan(
                        viewContext,
                        image,
                        ImageSpan.ALIGN_BOTTOM
                    ),
                    span.length - 1,
                    span.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        return span
    }
}
