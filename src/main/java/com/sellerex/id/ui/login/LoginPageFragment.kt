package com.sellerex.id.ui.login

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.BackStackHelper
import com.sellerex.id.ui.FlowPageFragment

/**
 * Base of the pages of the login flow. Every value is read through the parent LoginFlowFragment;
 * without one, values fall back to null or false.
 */
abstract class LoginPageFragment : FlowPageFragment() {

    override fun flowFragment(): LoginFlowFragment? = parentFragment as? LoginFlowFragment

    /**
     * True when the account is already bound to this game, so confirming loads the game.
     */
    fun isLoadGame(): Boolean = flowFragment()?.bound ?: false

    fun connectedSystem(): IdConnectedSystem? = flowFragment()?.connectedSystem

    fun email(): String? = flowFragment()?.loginDetails?.email

    fun phone(): String? = flowFragment()?.loginDetails?.phone

    /**
     * Whether the account is remembered after login.
     */
    fun rememberAccount(): Boolean = flowFragment()?.loginDetails?.remember ?: false

    /**
     * The forced-login flag of the flow's entry, sent with the login requests.
     */
    fun isForcedLogin(): Boolean =
            flowFragment()?.let { BackStackHelper.entryOf<LoginFlowFragment.BackStackEntry>(it) }?.forcedLogin ?: false
}
