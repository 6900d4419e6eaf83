/*
 * Shows a confirmation built from fragment_confirm_dialog. Its title, text and button labels are
 * passed as localization terms in the arguments. bindConfirmDialog wires the buttons and reports
 * the choice. Only a positive decision runs resultCallback; any other choice just lets the dialog
 * close.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

/**
 * Confirms an action on an account (logging out, removing it); yes runs resultCallback.
 */
class AccountConfirmDialog : AlertDialogFragment() {

    /**
     * A plain field, not kept in the arguments, so a dialog recreated by the fragment manager has
     * no callback until it is set again.
     */
    var resultCallback: ((AccountConfirmDialog) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_confirm_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindConfirmDialog(this, view) { decision ->
            if (decision == DialogDecision.POSITIVE) {
                resultCallback?.invoke(this)
            }
        }
    }

    companion object {
        fun newInstance(
            localizedTitleTerm: String,
            localizedTextTerm: String,
            localizedYesTerm: String,
            localizedNoTerm: String
        ): AccountConfirmDialog = AccountConfirmDialog().apply {
            arguments = confirmArguments(localizedTitleTerm, localizedTextTerm, localizedYesTerm, localizedNoTerm, emptyMap())
        }
    }
}
