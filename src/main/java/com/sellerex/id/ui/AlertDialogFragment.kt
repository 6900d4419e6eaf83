package com.sellerex.id.ui

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Base of the window's dialogs. Its dismissal runs dismissHandler and reaches the
 * DialogCallbacks registered on MainActivity, so pages can enable their buttons again.
 */
open class AlertDialogFragment : DialogFragment() {

    var dismissHandler: ((AlertDialogFragment) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        dismissHandler?.invoke(this)
        // If no activity is found, the dismiss goes unreported.
        ActivityResolver.findMainActivity(this)?.notifyDialogDismissed(this)
    }
}
