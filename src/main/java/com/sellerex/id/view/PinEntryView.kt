/*
 * A numeric text field capped at pinLength characters that reports every text change to a single
 * listener. The length filter and isComplete share pinLength, so with six digits the field counts
 * as complete only on the sixth.
 */
package com.sellerex.id.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * Field for the numeric PIN the server sends.
 */
class PinEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    val pinLength = 6

    private var pinChangedListener: ((PinEntryView, CharSequence) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(pinLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Reports after each edit, including the setText in setPin and a clear; a null
                // Editable is passed on as an empty text.
                pinChangedListener?.invoke(this@PinEntryView, s ?: "")
            }
        })
    }

    fun isComplete(): Boolean = (text?.length ?: 0) == pinLength

    fun setPin(pin: String) {
        setText(pin)
        // Places the cursor after the last digit so that further typing goes to the end.
        setSelection(text?.length ?: 0)
    }

    fun setOnPinChangedListener(listener: ((PinEntryView, CharSequence) -> Unit)?) {
        pinChangedListener = listener
    }

    /**
     * Focuses the field and opens the keyboard for it.
     */
    fun focusInput() {
        requestFocus()
        // A context without the input method service leaves the keyboard closed instead of
        // failing.
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
