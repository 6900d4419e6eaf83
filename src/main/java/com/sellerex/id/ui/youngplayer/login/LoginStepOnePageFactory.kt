package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.BaseFragment2

/**
 * Builds a new LoginStepOnePageFragment each time the flow needs this page.
 */
internal object LoginStepOnePageFactory: () -> BaseFragment2 {
    override fun invoke(): BaseFragment2 {
        return LoginStepOnePageFragment()
    }
}
