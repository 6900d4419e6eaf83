package com.sellerex.id.ui.youngplayer.register

/**
 * Once the game has bound the account, the flow shows the done page.
 */
internal object LinkAccountSuccess : (PinEntryFragment, String) -> Unit {
    override fun invoke(page: PinEntryFragment, token: String) {
        page.flowFragment?.proceedToNextStep()
    }
}
