/*
 * Builds a confirm dialog from four string keys and shows it through the main activity found for
 * the fragment. Its result callback is one shared object that records an analytics event and then
 * logs out.
 */
package com.sellerex.id.ui.settings

import androidx.fragment.app.Fragment
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AccountConfirmDialog
import com.sellerex.id.ui.ActivityResolver

internal object LogoutConfirmHandler : (AccountConfirmDialog) -> Unit {

    /**
     * The dialog argument is not read.
     */
    override fun invoke(dialog: AccountConfirmDialog) {
        // Confirming records the analytics event, then logs the account out.
        SupercellId.sharedServices.analytics.track("Settings", "click", "Confirm logout", null, true)
        SupercellId.logout()
    }
}

/**
 * Asks "log out?"; confirming runs LogoutConfirmHandler.
 */
internal fun showLogoutConfirm(fragment: Fragment) {
    val dialog = AccountConfirmDialog.newInstance(
        "account_confirm_heading",
        "account_confirm_description",
        "account_confirm_btn_confirm",
        "account_confirm_btn_cancel"
    )
    // The handler is a stateless object, so the same instance serves every dialog built here.
    dialog.resultCallback = LogoutConfirmHandler
    // If no main activity is found for the fragment, the dialog is never shown.
    ActivityResolver.findMainActivity(fragment)?.showDialog(dialog)
}
