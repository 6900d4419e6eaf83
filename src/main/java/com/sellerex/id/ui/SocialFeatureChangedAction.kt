package com.sellerex.id.ui

/**
 * The social switch decides between the social and the plain screens, so a change rebuilds
 * the stack. The first report only records the value.
 */
internal class SocialFeatureChangedAction(private val activity: MainActivity, private val disabled: Boolean) : Runnable {
    override fun run() {
        val previous = activity.socialFeatureDisabled
        activity.socialFeatureDisabled = disabled
        if (activity.isFinishing || previous == null || previous == disabled) {
            return
        }
        activity.pushEntries(*activity.createInitialEntries())
        activity.refreshAccountState(false)
    }
}
