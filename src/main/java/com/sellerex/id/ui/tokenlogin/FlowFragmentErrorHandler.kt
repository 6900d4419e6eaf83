package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.ui.ActivityResolver

/**
 * Shows the error only if the hosting activity resolves. Otherwise it is dropped.
 */
private val FlowFragmentErrorHandler: (TokenLoginFlowFragment, Exception) -> Unit = { p, in_error ->
    val activity = ActivityResolver.resolve(p)
    if (activity != null)
        activity.showExceptionDialog(in_error)
}
