package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.ActivityResolver

/**
 * A failed login shows the error; dismissing it re-enables the confirm page's buttons.
 */
internal object LoginConfirmErrorHandler : (LoginConfirmPageFragment, Exception) -> Unit {
    override fun invoke(page: LoginConfirmPageFragment, e: Exception) {
        ActivityResolver.findMainActivity(page)?.showException(e)
    }
}
