/*
 * The outcome of a dialog: positive, negative, or closed without choosing.
 */
package com.sellerex.id.ui

enum class DialogDecision { POSITIVE, NEGATIVE, DISMISSED }
