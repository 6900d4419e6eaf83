package com.sellerex.id.ui.sharedaccountselector

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.widget.TextView
import com.sellerex.id.util.ImageLoader

internal object ImageSpanFormatter : (TextView, String) -> CharSequence {
    override fun invoke(view: TextView, value: String): CharSequence {
        // Two spaces are appended so the icon replaces only the last one and the first keeps a
        // gap. Without a context the text keeps both trailing spaces and shows no icon.
        val builder = SpannableStringBuilder().append(value).append("  ")
        view.context?.let { context ->
            builder.setSpan(
                ImageSpan(context, ImageLoader.loadIconBitmap(context), DynamicDrawableSpan.ALIGN_BOTTOM),
                builder.length - 1,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }
}
