package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.model.LoginFlowState

/**
 * Copies bound and system before notifying, so observers and the pages read the new values.
 */
internal val FlowStateUpdateHandler: (TokenLoginFlowFragment, LoginFlowState) -> Unit = { flow, state ->
    flow.bound = state.bound
    flow.system = state.connectedSystem
    flow.loginState.notifyObservers()
    flow.refreshPages()
}
