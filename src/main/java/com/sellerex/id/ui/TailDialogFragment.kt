package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.util.afterLayout

/**
 * A bubble beside an anchor view, its tail pointing at the anchor. The text is the "text"
 * argument; the bubble is placed by DialogTailAnimation once laid out.
 */
open class TailDialogFragment : AlertDialogFragment() {

    var anchor: View? = null
    var tailAtStart: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tail_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("text")?.let { LocalizedText.setText(view.findViewById<TextView>(R.id.tailDialogText), it) }

        val layout = view.findViewById<FrameLayout>(R.id.tailDialogLayout)
        val anchor = anchor
        if (anchor == null) {
            layout.alpha = 1f
            return
        }
        layout.afterLayout(DialogTailAnimation(layout, this, tailAtStart, anchor, ViewUtils.getLocationRect(anchor)))
    }
}
