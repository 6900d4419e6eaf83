package com.sellerex.id.ui.tokenlogin

import com.sellerex.id.ui.BaseFragment2

/**
 * Returns a new LoginConfirmFragment on every call, typed as a flow page.
 */
internal val LoginConfirmFragmentFactory: () -> BaseFragment2 = { LoginConfirmFragment() }
