package com.sellerex.id.ui.tutorial

import androidx.fragment.app.Fragment
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStackHelper
import com.sellerex.id.ui.MainActivity

internal object TutorialNavigator {
    /**
     * True on the tutorial's first page entry, which shows the logo and Skip instead of back and
     * close. A fragment without a tutorial entry gives false.
     */
    fun isSocialIntro(fragment: Fragment): Boolean =
        (BackStackHelper.findEntry(fragment) as? TutorialFragment.BackStackEntry)?.isFirstPage == true

    /**
     * Marks the tutorial complete, then replaces the stack with what the window would open with
     * now that the tutorial is done (shared accounts or authentication).
     */
    fun skip(activity: MainActivity) {
        SupercellId.setTutorialComplete()
        activity.pushEntries(*activity.createInitialEntries())
    }
}
