/*
 * Success callback for a login flow state. It copies the email and the state's remember and
 * connected-system values onto the parent login flow fragment, then clears the pending login.
 * After that it either moves the flow to its next step or shows the binding_not_found error.
 */
package com.sellerex.id.ui.youngplayer.login

import com.sellerex.id.SupercellId
import com.sellerex.id.model.LoginFlowState
import com.sellerex.id.ui.findMainActivity
import java.lang.ref.WeakReference

internal class LoginResponseHandler(private val fragmentRef: WeakReference<YoungPlayerLoginPinPageFragment>, private val email: String):
    (LoginFlowState) -> Unit {
    override fun invoke(state: LoginFlowState) {
        // If the fragment has already been collected, the response is dropped before anything
        // runs, so the pending login is not cleared either.
        val fragment = fragmentRef.get() ?: return
        fragment.loginFlowFragment?.email = email
        fragment.loginFlowFragment?.shouldRemember = state.shouldRemember
        fragment.loginFlowFragment?.connectedSystem = state.connectedSystem
        SupercellId.clearPendingLogin()
        // without a connected game and without a game account token there is no game binding for the player
        if ( !fragment.isGameConnected && !SupercellId.sharedServices.config.hasGameAccountToken ) {
            val mainActivity = fragment.findMainActivity() ?: return
            mainActivity.showErrorText("binding_not_found")
        } else {
            fragment.loginFlowFragment?.proceedToNextStep()
        }
    }
}
