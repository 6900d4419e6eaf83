/*
 * Step factory that returns a new PIN entry page; the flow recognises it by reference.
 */
package com.sellerex.id.ui.youngplayer.register

internal object PinPageFactory : () -> PinEntryFragment {
    override operator fun invoke() = PinEntryFragment()
}
