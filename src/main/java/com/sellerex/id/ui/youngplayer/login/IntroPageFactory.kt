package com.sellerex.id.ui.youngplayer.login

import androidx.fragment.app.Fragment

/**
 * Builds a new IntroPageFragment each time the flow needs this page.
 */
internal object IntroPageFactory: () -> Fragment {
    override fun invoke(): Fragment {
        return IntroPageFragment()
    }
}
