/*
 * Step factory that returns a new email entry page on each call.
 */
package com.sellerex.id.ui.youngplayer.register

internal object EmailPageFactory : () -> EnterEmailFragment {
    override operator fun invoke() = EnterEmailFragment()
}
