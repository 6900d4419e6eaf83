/*
 * Returns the flag stored on this flow fragment's back-stack entry, or false when no entry is
 * found.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.BackStackHelper

internal class FragmentEntryFlagProvider(private val fragment: YoungPlayerLoginFlowFragment) : (() -> Boolean) {
    override fun invoke(): Boolean {
        val entry = BackStackHelper.findEntry(fragment) as YoungPlayerLoginFlowFragment.BackStackEntry?
        return entry?.flag ?: false
    }
}
