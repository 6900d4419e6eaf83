package com.sellerex.id.ui

/**
 * Follows the top entry: the head presenter and the sizes of head and panel.
 */
internal class BackStackListener(private val activity: MainActivity) : BackStack.Listener {
    override fun onBackStackChanged(top: BackStack.Entry?, animated: Boolean) {
        activity.headPresenter.setActive(isAnimationEnabled(activity) && top?.interceptsBack(activity) ?: false)
        activity.headPresenter.setVisible(top?.allowsPop(activity) ?: true, animated)
        MainActivity.schedulePanelLayout(activity)
    }
}
