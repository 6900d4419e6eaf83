package com.sellerex.id.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.localization.LocalizedText

/**
 * Localized headings and tab strips. A tab view shows its title in the first text view it holds
 * and its icons in tab_icon_left / tab_icon_right; the selected tab shows the normal icons, the
 * others the disabled ones.
 */
internal object LocalizationHelper {

    /**
     * A text view gets the icons beside its text; in a group the first text view gets the text
     * and tab_icon_left / tab_icon_right the icons. A tab layout without tabs gets one tab holding
     * the text.
     */
    @JvmStatic
    fun setHeading(view: View, key: String, iconLeft: String? = null, iconRight: String? = null) {
        if (view is TabLayout && view.tabCount == 0) {
            val tab = view.newTab()
            view.addTab(tab)
            SupercellId.sharedServices.localizer.get(key) { text -> tab.text = text }
            return
        }
        val textView = view as? TextView ?: findTextView(view) ?: return
        LocalizedText.setText(textView, key)
        if (textView === view) {
            loadDrawables(iconLeft, iconRight) { left, right ->
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(left, null, right, null)
            }
        } else {
            view.findViewById<ImageView>(R.id.tab_icon_left)?.let { if (iconLeft != null) LocalizedText.setImage(it, iconLeft) }
            view.findViewById<ImageView>(R.id.tab_icon_right)?.let { if (iconRight != null) LocalizedText.setImage(it, iconRight) }
        }
    }

    /**
     * Views and tabs are paired by position; the first tab starts selected.
     */
    @JvmStatic
    fun setupTabs(context: Context?, views: List<View>, tabs: List<TabSpec>) {
        views.zip(tabs).forEach { (view, tab) ->
            findTextView(view)?.let { LocalizedText.setText(it, tab.titleKey) }
        }
        updateTabs(context, views, tabs, 0)
    }

    /**
     * A tap selects the tab's look and then calls onClick with the view and its position.
     */
    @JvmStatic
    fun bindTabs(context: Context?, views: List<View>, tabs: () -> List<TabSpec>, pager: ViewPager?, onClick: (View, Int) -> Unit) {
        views.forEachIndexed { position, view ->
            view.setOnClickListener {
                updateTabs(context, views, tabs(), position)
                onClick(view, position)
            }
        }
    }

    @JvmStatic
    fun updateTabs(context: Context?, views: List<View>, tabs: List<TabSpec>, selected: Int) {
        views.zip(tabs).forEachIndexed { position, (view, tab) ->
            val isSelected = position == selected
            view.isSelected = isSelected
            view.findViewById<ImageView>(R.id.tab_icon_left)?.let { icon ->
                (if (isSelected) tab.iconLeft else tab.iconLeftDisabled)?.let { LocalizedText.setImage(icon, it) }
            }
            view.findViewById<ImageView>(R.id.tab_icon_right)?.let { icon ->
                (if (isSelected) tab.iconRight else tab.iconRightDisabled)?.let { LocalizedText.setImage(icon, it) }
            }
        }
    }

    /**
     * A short pop of both icons, for a tap on the tab already selected.
     */
    @JvmStatic
    fun styleTabIcons(left: ImageView?, right: ImageView?) {
        listOfNotNull(left, right).forEach { icon ->
            icon.animate().cancel()
            icon.scaleX = 1.2f
            icon.scaleY = 1.2f
            icon.animate().scaleX(1f).scaleY(1f).setDuration(200L).start()
        }
    }

    private fun findTextView(view: View): TextView? {
        if (view is TextView) return view
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                findTextView(view.getChildAt(index))?.let { return it }
            }
        }
        return null
    }

    private fun loadDrawables(left: String?, right: String?, callback: (Drawable?, Drawable?) -> Unit) {
        val assets = SupercellId.sharedServices.assetsApi
        var leftImage: Drawable? = null
        var rightImage: Drawable? = null
        val loadRight = {
            if (right != null) {
                assets.loadImage(right) { image, _ -> rightImage = image; callback(leftImage, rightImage) }
            } else {
                callback(leftImage, null)
            }
        }
        if (left != null) {
            assets.loadImage(left) { image, _ -> leftImage = image; loadRight() }
        } else {
            loadRight()
        }
    }
}
