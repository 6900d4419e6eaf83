package com.sellerex.id.ui.settings

import android.view.View
import android.widget.EditText
import com.sellerex.id.R
import com.sellerex.id.ui.DialogDecision

/**
 * Continue reports the positive decision with the entered nickname and closes the dialog. An
 * unchanged nickname is reported as well; the receiver decides whether to send it.
 */
internal class NicknameSubmitListener(
    private val dialog: EditNicknameDialogFragment,
    private val currentNickname: String?
) : View.OnClickListener {
    override fun onClick(view: View) {
        val text = dialog.view?.findViewById<EditText>(R.id.nickname_edit_text)?.text?.toString()?.trim() ?: return
        dialog.onNicknameSubmitted?.invoke(dialog, DialogDecision.POSITIVE, text)
        dialog.dismiss()
    }
}
