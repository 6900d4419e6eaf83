/*
 * Creates a new IntroPageFragment each time the flow asks for the intro page.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.FlowPageFragment

internal object IntroPageFactory: () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment {
        return IntroPageFragment()
    }
}
