package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.View
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment

/**
 * Base of the tutorial's text pages. The page's button moves on to the next page, and on the last
 * page it ends the tutorial the same way Skip does.
 */
abstract class TutorialBaseFragment : BaseFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.button)?.setOnClickListener(PageActionClickListener(this))
    }
}
