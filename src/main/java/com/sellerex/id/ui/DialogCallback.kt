package com.sellerex.id.ui

/**
 * Told by MainActivity when any of its dialogs is dismissed.
 */
interface DialogCallback {
    fun onDialogDismissed(dialog: AlertDialogFragment)
}
