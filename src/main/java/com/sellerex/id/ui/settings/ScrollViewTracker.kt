package com.sellerex.id.ui.settings

import android.view.View
import androidx.core.widget.NestedScrollView
import com.sellerex.id.R

/**
 * Receives each settings page's view once created and hands its scroll view to the settings
 * fragment, whose toolbar follows it.
 */
internal class ScrollViewTracker(private val fragment: SettingsFragment) : (View) -> Unit {
    override fun invoke(pageView: View) {
        fragment.scrollView = pageView as? NestedScrollView ?: pageView.findViewById(R.id.settingsScrollView)
    }
}
