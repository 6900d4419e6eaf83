/*
 * Builds a yes/no dialog whose title, text and button keys travel in the fragment arguments, and
 * reports the tap through callbacks. Builder collects the keys and substitution params into a
 * Bundle through confirmArguments. At onViewCreated, bindConfirmDialog reads them back, fills the
 * localized texts and passes the decision to the dialog's handler before dismissing.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * A question with a yes and a no button. Yes runs resultCallback; both report their decision
 * to decisionCallback.
 */
class ConfirmDialog : AlertDialogFragment() {

    /**
     * Runs only for the yes button, and before decisionCallback.
     */
    var resultCallback: ((ConfirmDialog) -> Unit)? = null
    var decisionCallback: ((ConfirmDialog, DialogDecision) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_confirm_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The handler runs inside the click, before bindConfirmDialog dismisses the dialog.
        bindConfirmDialog(this, view) { decision ->
            if (decision == DialogDecision.POSITIVE) {
                resultCallback?.invoke(this)
            }
            decisionCallback?.invoke(this, decision)
        }
    }

    class Builder(
        private val localizedTitleTerm: String,
        private val localizedYesTerm: String,
        private val localizedNoTerm: String
    ) {
        private var textTerm: String? = null
        /**
         * A repeated key keeps the value given last.
         */
        private val params = HashMap<String, String>()

        fun setText(localizedTextTerm: String): Builder = apply { textTerm = localizedTextTerm }

        fun withParam(vararg pairs: Pair<String, String>): Builder = apply { params.putAll(pairs) }

        fun build(): ConfirmDialog = ConfirmDialog().apply {
            // Without a setText call, text stays null, which hides the text view.
            arguments = confirmArguments(localizedTitleTerm, textTerm, localizedYesTerm, localizedNoTerm, params)
        }
    }
}

internal fun confirmArguments(title: String, text: String?, yes: String, no: String, params: Map<String, String>): Bundle =
    Bundle().apply {
        putString("title", title)
        putString("text", text)
        putString("yes", yes)
        putString("no", no)
        // Copied into a HashMap so the map can be stored as Serializable.
        putSerializable("params", HashMap(params))
    }

/**
 * Fills the confirm layout from the arguments and wires its buttons; each button dismisses
 * the dialog after reporting its decision.
 */
internal fun bindConfirmDialog(dialog: AlertDialogFragment, view: View, onDecision: (DialogDecision) -> Unit) {
    // Without arguments every key reads null, so the text is hidden and the other labels keep
    // their layout values.
    val arguments = dialog.arguments ?: Bundle()
    @Suppress("UNCHECKED_CAST")
    val params = (arguments.getSerializable("params") as? HashMap<String, String>) ?: emptyMap<String, String>()

    arguments.getString("title")?.let { LocalizedText.setText(view.findViewById<TextView>(R.id.confirm_title), it, params) }
    val text = view.findViewById<TextView>(R.id.confirm_text)
    val textKey = arguments.getString("text")
    if (textKey != null) {
        LocalizedText.setText(text, textKey, params)
    } else {
        text.visibility = View.GONE
    }
    val yes = view.findViewById<WidthAdjustingMultilineButton>(R.id.confirm_yes_button)
    val no = view.findViewById<WidthAdjustingMultilineButton>(R.id.confirm_no_button)
    arguments.getString("yes")?.let { LocalizedText.setText(yes, it) }
    arguments.getString("no")?.let { LocalizedText.setText(no, it) }

    yes.setOnClickListener {
        // Both buttons are disabled before reporting, so a second tap cannot report a second
        // decision.
        yes.isEnabled = false
        no.isEnabled = false
        // Only POSITIVE and NEGATIVE come from these buttons; DISMISSED is never reported here.
        onDecision(DialogDecision.POSITIVE)
        dialog.dismiss()
    }
    no.setOnClickListener {
        yes.isEnabled = false
        no.isEnabled = false
        onDecision(DialogDecision.NEGATIVE)
        dialog.dismiss()
    }
}
