package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.ui.FlowPageFragment

/**
 * Returns a new LoginConfirmFragment on every call, typed as a flow page.
 */
internal val LoginConfirmFragmentFactory: () -> FlowPageFragment = { LoginConfirmFragment() }
