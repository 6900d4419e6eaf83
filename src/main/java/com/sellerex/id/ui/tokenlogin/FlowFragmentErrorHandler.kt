/*
 * Shows a flow fragment's exception through its main activity; if no activity is found, the
 * exception is dropped.
 */
package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.ui.ActivityResolver

internal val FlowFragmentErrorHandler: (TokenLoginFlowFragment, Exception) -> Unit = { fragment, exception ->
    val activity = ActivityResolver.findMainActivity(fragment)
    if (activity != null)
        activity.showException(exception)
}
