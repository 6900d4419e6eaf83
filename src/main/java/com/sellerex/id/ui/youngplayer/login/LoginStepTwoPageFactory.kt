package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.FlowPageFragment

/**
 * Builds a new YoungPlayerLoginPinPageFragment for the second login step page.
 */
internal object LoginStepTwoPageFactory: () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment {
        return YoungPlayerLoginPinPageFragment()
    }
}
