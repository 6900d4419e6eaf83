package com.sellerex.id.ui.localization

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.dialog.Localizer

/**
 * Shows texts by key and images by name from the asset store. The text or image arrives once the
 * store has it; binding the view again, or clearing it, drops what is still pending.
 */
internal object LocalizedText {

    /**
     * "{name}" placeholders take the params; a formatter, when given, builds the shown text from
     * the resulting string.
     */
    @JvmStatic
    fun setText(
        textView: TextView,
        key: String,
        params: Map<String, CharSequence> = emptyMap(),
        formatter: ((TextView, String) -> CharSequence)? = null,
    ) {
        val binding = bind(textView)
        SupercellId.sharedServices.localizer.get(key) { text ->
            if (textView.getTag(R.id.localized_text_binding) === binding) {
                val formatted = Localizer.format(text, params)
                textView.text = formatter?.invoke(textView, formatted.toString()) ?: formatted
            }
        }
    }

    /**
     * The whole text carries the span.
     */
    @JvmStatic
    fun setLinkText(textView: TextView, key: String, span: Any, flags: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
        val binding = bind(textView)
        SupercellId.sharedServices.localizer.get(key) { text ->
            if (textView.getTag(R.id.localized_text_binding) === binding) {
                textView.text = SpannableString(text).apply { setSpan(span, 0, length, flags) }
            }
        }
    }

    /**
     * An image the store cannot serve shows a plain placeholder.
     */
    @JvmStatic
    fun setImage(imageView: ImageView, name: String) {
        val binding = bind(imageView)
        SupercellId.sharedServices.assetsApi.loadImage(name) { image, _ ->
            if (imageView.getTag(R.id.localized_text_binding) === binding) {
                imageView.setImageDrawable(image ?: ColorDrawable(Color.LTGRAY))
            }
        }
    }

    /**
     * Drops the pending text or image; what the view shows stays.
     */
    @JvmStatic
    fun clear(view: View) {
        view.setTag(R.id.localized_text_binding, null)
    }

    private fun bind(view: View): Any = Any().also { view.setTag(R.id.localized_text_binding, it) }
}

fun TextView.setLocalizedText(key: String, vararg params: Pair<String, CharSequence>) =
    LocalizedText.setText(this, key, params.toMap())

fun TextView.setLocalizedText(key: String, params: Map<String, CharSequence>) =
    LocalizedText.setText(this, key, params)

fun TextView.setLocalizedText(key: String, formatter: (TextView, String) -> CharSequence) =
    LocalizedText.setText(this, key, formatter = formatter)

fun ImageView.setLocalizedImage(name: String) = LocalizedText.setImage(this, name)

fun View.clearLocalizedText() = LocalizedText.clear(this)
