/*
 * Shows an error from the registration PIN page through its main activity, when one is found.
 */
package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.ui.findMainActivity

internal object PinPageErrorHandler : (PinEntryFragment, Exception) -> Unit {
    override fun invoke(page: PinEntryFragment, e: Exception) {
        page.findMainActivity()?.showException(e)
    }
}
