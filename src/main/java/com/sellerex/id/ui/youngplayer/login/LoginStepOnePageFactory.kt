/*
 * Creates a new LoginStepOnePageFragment each time the flow asks for the first login step.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.FlowPageFragment

internal object LoginStepOnePageFactory: () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment {
        return LoginStepOnePageFragment()
    }
}
