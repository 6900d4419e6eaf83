package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.ui.ActivityResolver

internal object BindErrorHandler : (LoginConfirmPageFragment, Exception) -> Unit {
    override fun invoke(page: LoginConfirmPageFragment, e: Exception) {
        ActivityResolver.findMainActivity(page)?.showException(e)
    }
}
