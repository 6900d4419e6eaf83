/*
 * Gives each young-player login page read-only access to state held by its parent login flow
 * fragment, so every page reads the same login details.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowPageFragment

internal abstract class BaseLoginPageFragment : FlowPageFragment() {

    val email: String?
        get() = loginFlowFragment?.loginDetails?.email

    val shouldRemember: Boolean
        get() = loginFlowFragment?.loginDetails?.remember ?: false

    val isGameConnected: Boolean
        get() = loginFlowFragment?.isGameConnected ?: false

    val connectedSystem: IdConnectedSystem?
        get() = loginFlowFragment?.connectedSystem

    val isLoginPending: Boolean
        get() = loginFlowFragment?.isLoginPending ?: false

    /**
     * This is a safe cast: with any other parent, or none, it yields null, and the properties
     * above fall back to null or false.
     */
    val loginFlowFragment: YoungPlayerLoginFlowFragment?
        get() = parentFragment as? YoungPlayerLoginFlowFragment
}
