package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.BaseFragment2

/**
 * Builds a new LoginConfirmPageFragment each time the flow needs the confirm page.
 */
internal object ConfirmPageFactory: () -> BaseFragment2 {
    override fun invoke(): BaseFragment2 {
        return LoginConfirmPageFragment()
    }
}
