package com.sellerex.id.ui.settings

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.util.NicknameValidator
import com.sellerex.id.util.ViewUtils

/**
 * Applies the dialog's enable rule on every edit: an unchanged nickname is accepted, a changed
 * one must pass the validator.
 */
internal class NicknameTextWatcher(
    private val dialog: EditNicknameDialogFragment,
    private val currentNickname: String?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val nickname = s?.toString() ?: ""
        val enabled = nickname == currentNickname || NicknameValidator.getValidationError(nickname) == null
        dialog.view?.findViewById<View>(R.id.continue_button)?.let { ViewUtils.setEnabled(it, enabled) }
    }
}
