package com.sellerex.id.ui.profile

import com.sellerex.id.util.TabSpec

/**
 * Supplies the profile tabs to the tab binding, which reads them again on every tap.
 */
internal object TabsProvider : () -> List<TabSpec> {
    override fun invoke(): List<TabSpec> = ProfileFragment.tabs
}
