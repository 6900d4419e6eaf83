package com.sellerex.id.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/**
 * A text that may wrap onto several lines, with an optional player icon before it.
 */
class WidthAdjustingMultilineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    var playerIcon: Drawable? = null
        set(value) {
            field = value
            value?.setBounds(0, 0, value.intrinsicWidth, value.intrinsicHeight)
            TextViewCompat.setCompoundDrawablesRelative(this, value, null, null, null)
        }
}
