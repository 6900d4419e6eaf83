package com.sellerex.id.ui.ingame.invite

/**
 * The rows could not be built: the error is shown.
 */
internal class InviteLoadErrorHandler(private val fragment: IngameInviteToPlayFragment) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        fragment.findActivity()?.showException(error)
    }
}
