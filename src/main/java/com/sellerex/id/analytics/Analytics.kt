package com.sellerex.id.analytics

object Analytics {
    /**
     * Predefined events, each with its category and action.
     */
    enum class Event(val category: String, val action: String) {
        TAB_SWITCH("Navigation", "Tab switch")
    }
}
