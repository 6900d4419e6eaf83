package com.sellerex.id.ui.youngplayer.login

import androidx.fragment.app.Fragment

/**
 * Builds a new GameConnectedPageFragment each time the flow needs this page.
 */
internal object GameConnectedPageFactory: () -> Fragment {
    override fun invoke(): Fragment {
        return GameConnectedPageFragment()
    }
}
