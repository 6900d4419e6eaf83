/*
 * Creates a new LoginConfirmPageFragment each time the flow asks for the confirm page.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.FlowPageFragment

internal object ConfirmPageFactory: () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment {
        return LoginConfirmPageFragment()
    }
}
