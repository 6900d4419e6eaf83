package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.BaseFragment2

/**
 * Builds a new YoungPlayerLoginPinPageFragment for the second login step page.
 */
internal object LoginStepTwoPageFactory: () -> BaseFragment2 {
    override fun invoke(): BaseFragment2 {
        return YoungPlayerLoginPinPageFragment()
    }
}
