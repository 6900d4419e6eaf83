package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.ui.FlowPageFragment

/**
 * Returns a new GameConnectedFragment on every call, typed as a flow page.
 */
internal val GameConnectedFragmentFactory: () -> FlowPageFragment = { GameConnectedFragment() }
