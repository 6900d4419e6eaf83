/*
 * Shows an error dialog with a title, a message and an OK button. It inflates
 * R.layout.fragment_error_dialog and attaches an ErrorOkClickListener, which dismisses the dialog.
 * It springs the container up from 0.8 scale and fills in the localized texts only when all three
 * strings are present.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.localization.LocalizedText
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Shows the strings passed in the "title", "text" and "button" arguments; the optional "detail"
 * (name and value) fills its placeholder in the text.
 */
class ErrorDialogFragment : AlertDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_error_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = arguments?.getString("title")
        val text = arguments?.getString("text")
        val button = arguments?.getString("button")
        // Only the first two array elements are used, as the placeholder name and its value. With
        // no "detail" argument, the map is empty.
        val detail = arguments?.getStringArray("detail")?.let { mapOf(it[0] to it[1]) }.orEmpty()

        // The listener holds this fragment so it can disable the button and dismiss the dialog.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.errorOkButton)
            .setOnClickListener(ErrorOkClickListener(this))

        // The container starts at 0.8 scale. A damping ratio of 0.3 gives a more pronounced bounce
        // than the dialog tail reveal, which uses 0.5.
        requireView().findViewById<LinearLayout>(R.id.errorContainer).also {
            it.scaleX = 0.8f
            it.scaleY = 0.8f
            // Show animation
            SpringAnimation(it, SpringAnimation.SCALE_X, 1.0f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
            SpringAnimation(it, SpringAnimation.SCALE_Y, 1.0f).apply {
                spring.dampingRatio = 0.3f
                spring.stiffness = 400f
                start()
            }
        }

        // If any of the three strings is null or empty, none of them is set, and the texts already
        // in the layout stay as they are.
        if (!title.isNullOrEmpty() && !text.isNullOrEmpty() && !button.isNullOrEmpty()) {
            LocalizedText.setText(requireView().findViewById(R.id.errorTitleTextView), title)
            LocalizedText.setText(requireView().findViewById(R.id.errorTextTextView), text, detail)
            LocalizedText.setText(requireView().findViewById(R.id.errorOkButton), button)
        }
    }
}
