package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.ui.hideKeyboard

/**
 * Runs after either email field lost focus: the keyboard is hidden unless the focus moved to
 * another text field.
 */
internal class EmailFocusRunnable(private val fragment: EnterEmailFragment) : Runnable {
    override fun run() {
        val activity = fragment.activity ?: return
        val focused = activity.currentFocus
        if (focused == null || !EditTextFilter(focused)) {
            hideKeyboard(activity)
        }
    }
}
