package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.ActivityResolver

/**
 * A failed login or binding shows the error; dismissing it re-enables the confirm page's buttons.
 */
internal object ConfirmPageErrorHandler : (LoginConfirmPageFragment, Exception) -> Unit {
    override fun invoke(page: LoginConfirmPageFragment, e: Exception) {
        ActivityResolver.findMainActivity(page)?.showException(e)
    }
}
