package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.model.LoginFlowState

/**
 * Copies bound and system before notifying, so observers read the new values.
 */
private val FlowStateUpdateHandler: (TokenLoginFlowFragment, LoginFlowState) -> Unit = { page, state ->
    page.bound = state.bound
    page.system = state.system
    page.loginState.notifyObservers()
}
