/*
 * Step factory that returns a new intro page on each call.
 */
package com.sellerex.id.ui.youngplayer.register

internal object IntroPageFactory : () -> YoungPlayerRegisterIntroPageFragment {
    override operator fun invoke() = YoungPlayerRegisterIntroPageFragment()
}
