package com.sellerex.id.util

import com.sellerex.id.ui.BaseFragment

/**
 * One tab of a paged screen: its title key, its icons (selected and not) and the page's class.
 */
data class TabSpec(
    val titleKey: String,
    val iconLeft: String?,
    val iconRight: String?,
    val iconLeftDisabled: String?,
    val iconRightDisabled: String?,
    val fragmentClass: Class<out BaseFragment>
) {
    constructor(titleKey: String, fragmentClass: Class<out BaseFragment>) : this(titleKey, null, null, null, null, fragmentClass)
}
