package com.sellerex.id.tracking.button

/**
 * Buttons reported to analytics by id.
 */
enum class ButtonId {
    BUTTON_01
}
