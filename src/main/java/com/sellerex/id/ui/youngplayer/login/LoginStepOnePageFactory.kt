package com.sellerex.id.ui.youngplayer.login

import androidx.fragment.app.Fragment

/**
 * Builds a new LoginStepOnePageFragment each time the flow needs this page.
 */
internal object LoginStepOnePageFactory: () -> Fragment {
    override fun invoke(): Fragment {
        return LoginStepOnePageFragment()
    }
}
