/*
 * Runs when an FAQ description link is tapped: records the URL with analytics, then opens it
 * through the fragment's main activity when one is found.
 */
package com.sellerex.id.ui.faq

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.findMainActivity
import com.sellerex.id.ui.openUrl

internal class LinkClickAction(
    private val url: String,
    private val fragment: FaqFragment,
    private val prefix: String)
    : () -> Unit {
    override fun invoke() {
        SupercellId.sharedServices.analytics.track("FAQ", "click", "Link $url")
        fragment.findMainActivity()?.let { mainActivity ->
            openUrl(mainActivity, url)
        }
    }
}
