package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.BaseFragment2

/**
 * Builds a new GameConnectedPageFragment each time the flow needs this page.
 */
internal object GameConnectedPageFactory: () -> BaseFragment2 {
    override fun invoke(): BaseFragment2 {
        return GameConnectedPageFragment()
    }
}
