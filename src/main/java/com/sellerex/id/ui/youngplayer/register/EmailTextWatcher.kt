/*
 * Re-runs EnterEmailFragment's check of both address fields after each edit. Only afterTextChanged
 * acts; the other two callbacks are empty.
 */
package com.sellerex.id.ui.youngplayer.register

import android.text.Editable
import android.text.TextWatcher

/**
 * Checks both fields again after every edit of either field.
 */
internal class EmailTextWatcher(private val fragment: EnterEmailFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        EnterEmailFragment.revalidateEmail(fragment)
    }
}
