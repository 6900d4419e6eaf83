package com.sellerex.id.ui.settings

import android.view.View
import android.widget.EditText
import com.sellerex.id.R
import com.sellerex.id.ui.DialogDecision

/**
 * Cancel reports the negative decision with the text as entered and closes the dialog.
 */
internal class NicknameCancelListener(private val dialog: EditNicknameDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val text = dialog.view?.findViewById<EditText>(R.id.nickname_edit_text)?.text?.toString() ?: ""
        dialog.onNicknameSubmitted?.invoke(dialog, DialogDecision.NEGATIVE, text)
        dialog.dismiss()
    }
}
