package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.ui.BaseFragment2

/**
 * Returns a new GameConnectedFragment on every call, typed as a flow page.
 */
internal val GameConnectedFragmentFactory: () -> BaseFragment2 = { GameConnectedFragment() }
