package com.sellerex.id.ui.youngplayer.login

import androidx.fragment.app.Fragment

/**
 * Builds a new YoungPlayerLoginFlowFragment2 for the second login step page.
 */
internal object LoginStepTwoPageFactory: () -> Fragment {
    override fun invoke(): Fragment {
        return YoungPlayerLoginFlowFragment2()
    }
}
