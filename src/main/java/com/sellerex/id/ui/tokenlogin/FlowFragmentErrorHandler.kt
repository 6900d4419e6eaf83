package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.ui.ActivityResolver

/**
 * Shows the error only if the hosting activity resolves. Otherwise it is dropped.
 */
internal val FlowFragmentErrorHandler: (TokenLoginFlowFragment, Exception) -> Unit = { p, in_error ->
    val activity = ActivityResolver.findMainActivity(p)
    if (activity != null)
        activity.showException(in_error)
}
