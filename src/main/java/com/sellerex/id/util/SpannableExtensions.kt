/*
 * Appends text and spans only the appended range.
 */
package com.sellerex.id.util

import android.text.SpannableStringBuilder

fun SpannableStringBuilder.appendText(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder {
    return apply {
        val start = length

        append(text)

        // start is the length before appending. With "ab" and text "cd", the span covers 2 to 4.
        setSpan(what, start, length, flags)
    }
}

fun SpannableStringBuilder.appendText(text: CharSequence, vararg what: Pair<Any, Int>): SpannableStringBuilder {
    return apply {
        val start = length

        append(text)

        for ((span, flags) in what) {
            setSpan(span, start, length, flags)
        }
    }
}
