package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.model.ScidToken

/**
 * An id without a binding for this game is loaded at once; a bound token is bound first.
 */
internal object LoginSuccessHandler : (LoginConfirmPageFragment, ScidToken) -> Unit {
    override fun invoke(page: LoginConfirmPageFragment, token: ScidToken) {
        when (token) {
            is ScidToken.UnboundScidToken -> LoginConfirmPageFragment.loadAccount(page, token.scid)
            is ScidToken.BoundScidToken -> LoginConfirmPageFragment.bindAccount(page, token.bindToken, token.scid)
        }
    }
}
