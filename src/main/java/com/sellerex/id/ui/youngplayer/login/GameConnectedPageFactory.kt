/*
 * Creates a new GameConnectedPageFragment each time the flow asks for the game-connected page.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.FlowPageFragment

internal object GameConnectedPageFactory: () -> FlowPageFragment {
    override fun invoke(): FlowPageFragment {
        return GameConnectedPageFragment()
    }
}
