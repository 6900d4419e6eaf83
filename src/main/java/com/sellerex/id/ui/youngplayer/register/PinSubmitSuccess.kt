package com.sellerex.id.ui.youngplayer.register

import com.sellerex.id.SupercellId
import com.sellerex.id.model.ScidToken

/**
 * The account exists now: the registration is no longer pending and the game binds it.
 */
internal object PinSubmitSuccess : (PinEntryFragment, ScidToken.BoundScidToken) -> Unit {
    override fun invoke(page: PinEntryFragment, token: ScidToken.BoundScidToken) {
        SupercellId.clearPendingRegistration()
        PinEntryFragment.linkAccount(page, token.bindToken, token.scid)
    }
}
