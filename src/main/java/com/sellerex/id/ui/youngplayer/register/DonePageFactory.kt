/*
 * Step factory that returns a new registration done page on each call.
 */
package com.sellerex.id.ui.youngplayer.register

internal object DonePageFactory : () -> YoungPlayerRegisterDonePageFragment {
    override operator fun invoke() = YoungPlayerRegisterDonePageFragment()
}
