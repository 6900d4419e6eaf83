package com.sellerex.id.ui.youngplayer.login

import androidx.fragment.app.Fragment

/**
 * Builds a new LoginConfirmPageFragment each time the flow needs the confirm page.
 */
internal object ConfirmPageFactory: () -> Fragment {
    override fun invoke(): Fragment {
        return LoginConfirmPageFragment()
    }
}
