package com.sellerex.id.ui.tokenlogin

/**
 * Returns a new LoginConfirmFragment on every call, typed as Any.
 */
private val LoginConfirmFragmentFactory: () -> Any = { LoginConfirmFragment() }
