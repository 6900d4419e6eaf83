package com.sellerex.id.ui.sharedaccountselector

import android.view.View

internal class BottomPaddingUpdater(
        private val view: View,
        private val attachAction: AttachObserverAction
) : (Any?, Any?) -> Unit {
    override fun invoke(observable: Any?, arg: Any?) {
        // Top padding fills the parent's remaining height. Parent 1000 with padding 0 and item
        // bottom 700 with paddingTop 100 gives 400, and the result never drops below 0.
        val item = attachAction.view
        // Top padding that pushes the item down to the bottom of its parent
        item.setPadding(
                item.paddingLeft,
                maxOf(0, view.height - view.paddingBottom - (item.bottom - item.paddingTop)),
                item.paddingRight,
                item.paddingBottom
        )
    }
}
