package com.sellerex.id.ui.tokenlogin

/**
 * Returns a new GameConnectedFragment on every call, typed as Any.
 */
private val LoginPageFactory: () -> Any = { GameConnectedFragment() }
