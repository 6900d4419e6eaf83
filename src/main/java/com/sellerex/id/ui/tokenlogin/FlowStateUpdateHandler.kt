package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.model.LoginFlowState

/**
 * Copies bound and system before notifying, so observers and the pages read the new values.
 */
internal val FlowStateUpdateHandler: (TokenLoginFlowFragment, LoginFlowState) -> Unit = { page, state ->
    page.bound = state.bound
    page.system = state.connectedSystem
    page.loginState.notifyObservers()
    page.refreshPages()
}
