package com.sellerex.id.ui.youngplayer.login

/**
 * Once the game has bound the account, the flow shows the game-connected page.
 */
internal object BindSuccessHandler : (LoginConfirmPageFragment, String) -> Unit {
    override fun invoke(page: LoginConfirmPageFragment, token: String) {
        page.loginFlowFragment?.proceedToNextStep()
    }
}
