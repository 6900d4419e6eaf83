package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.AccountConfirmDialog

internal object LogoutConfirmHandler : (AccountConfirmDialog) -> Unit {

    override fun invoke(dialog: AccountConfirmDialog) {
        // Confirming logout here only records the analytics event.
        SupercellId.sharedServices.analytics.track("Settings", "click", "Confirm logout", null, true)
    }
}
