package com.sellerex.id.ui.settings

import com.sellerex.id.SupercellId

internal class ToggleFlagAction internal constructor(private val enabled: Boolean) : () -> Any? {

    override fun invoke(): Any? {
        // Only the fourth argument is set, to the negation of enabled; the other three are null.
        return SupercellId.sharedServices.getAccountStorage().update(null, null, null, !enabled)
    }
}
