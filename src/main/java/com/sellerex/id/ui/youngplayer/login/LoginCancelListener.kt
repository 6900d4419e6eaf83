/*
 * Provides the cancel handler shared by the login pages. It disables OK and cancel, discards the
 * pending login, then asks the main activity to go back. Any page that uses it needs both buttons
 * in its layout.
 */
package com.sellerex.id.ui.youngplayer.login

import android.view.View
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.ActivityResolver
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class LoginCancelListener(private val owner: BaseLoginPageFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
        owner.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

        SupercellId.clearPendingLogin()

        ActivityResolver.findMainActivity(owner)?.also {
            it.handleBack()
        }
    }
}
