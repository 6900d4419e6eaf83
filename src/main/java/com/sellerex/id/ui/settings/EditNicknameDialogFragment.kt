/*
 * Shows a dialog for editing a nickname. When the view is created, it caps the field length if the
 * validator gives a limit and fills in the nickname passed in the arguments. It then sets the
 * continue button's starting enabled state, gives the cancel button, continue button and text
 * field their listeners, and springs the dialog container from 80% to full size.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.ui.AlertDialogFragment
import com.sellerex.id.ui.DialogDecision
import com.sellerex.id.util.NicknameValidator
import com.sellerex.id.util.ViewUtils
import com.sellerex.id.view.WidthAdjustingMultilineButton

class EditNicknameDialogFragment : AlertDialogFragment() {

    /**
     * Callback that takes this dialog, a DialogDecision and a String; it is null until a caller
     * assigns it.
     */
    var onNicknameSubmitted: ((EditNicknameDialogFragment, DialogDecision, String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_nickname_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val maxLength = NicknameValidator.maxNicknameLength()
        // A null limit adds no cap; otherwise += appends the length filter to the field's existing
        // filters rather than replacing them.
        if (maxLength != null) {
            val nicknameEdit = requireView().findViewById<EditText>(R.id.nickname_edit_text)
            nicknameEdit.filters += InputFilter.LengthFilter(maxLength)
        }

        // Absent arguments or a missing key leave currentNickname null, and the field keeps its
        // inflated text.
        val currentNickname = arguments?.getString("currentNicknameKey")
        if (currentNickname != null) {
            requireView().findViewById<EditText>(R.id.nickname_edit_text).setText(currentNickname)
            // Puts the cursor after the last character, e.g. "abc" gives selection 3.
            requireView().findViewById<EditText>(R.id.nickname_edit_text).setSelection(currentNickname.length)
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancel_button).setOnClickListener(NicknameCancelListener(this))


        // Read after the prefill above, so the starting enabled state reflects the current
        // nickname when one was passed.
        val nicknameEdit = requireView().findViewById<EditText>(R.id.nickname_edit_text)
        val nickname = nicknameEdit.text.toString()
        val continueButton: AppCompatButton = requireView().findViewById(R.id.continue_button)


        // An unchanged nickname is always accepted. A changed one must pass the validator, which
        // returns the error or null. With no current nickname, the field text never equals null,
        // so it is always validated.
        val enabled: Boolean
        if (nickname != currentNickname) {
            enabled = NicknameValidator.getValidationError(nickname) == null
        } else {
            enabled = true
        }
        ViewUtils.setEnabled(continueButton, enabled)

        // The submit listener and the text watcher both receive this fragment and the current
        // nickname read from the arguments.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.continue_button).setOnClickListener(NicknameSubmitListener(this, currentNickname))
        requireView().findViewById<EditText>(R.id.nickname_edit_text).addTextChangedListener(NicknameTextWatcher(this, currentNickname))


        val container = requireView().findViewById<LinearLayout>(R.id.dialog_container)
        // Starting at 0.8 gives the springs below room to grow the container to 1.0.
        container.scaleX = 0.8f
        container.scaleY = 0.8f

        val scaleXAnim = SpringAnimation(container, DynamicAnimation.SCALE_X, 1.0f)
        // A damping ratio of 0.3 is below 1, so the scale overshoots 1.0 and oscillates before
        // settling; stiffness 400 sets how fast it moves.
        scaleXAnim.spring.setDampingRatio(0.3f)
        scaleXAnim.spring.setStiffness(400f)
        scaleXAnim.start()

        // Same spring settings as X, so both axes grow in step.
        val scaleYAnim = SpringAnimation(container, DynamicAnimation.SCALE_Y, 1.0f)
        scaleYAnim.spring.setDampingRatio(0.3f)
        scaleYAnim.spring.setStiffness(400f)
        scaleYAnim.start()
    }
}
