/*
 * Positions a dialog beside an anchor view and then springs it open. When invoked, it picks which
 * side the tail sits on, shows the matching tail image and pads the layout by the tail's width. It
 * then sets the pivot and shifts the layout vertically toward the anchor's centre, moving the tail
 * by whatever the layout could not move. Finally it scales the layout from 0.7 to 1.0 with two
 * springs. Every view change happens in a single invoke, and the whole call does nothing once the
 * fragment is no longer added.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.sellerex.id.R
import com.sellerex.id.util.ViewUtils

/**
 * anchorRect is used for the tail width and the centre line, while the anchor's live on-screen
 * rect is read again inside invoke and only sets the clamping bounds.
 */
internal class DialogTailAnimation(
    private val layout: FrameLayout,
    private val fragment: TailDialogFragment,
    private val tailAtStart: Boolean,
    private val anchor: View,
    private val anchorRect: Rect
) : () -> Unit {
    override fun invoke() {
        // Skips all work if this runs after the fragment has been removed, because requireView
        // below would otherwise be called on a fragment that is gone.
        if (fragment.isAdded) {
            val lp = layout.layoutParams as? FrameLayout.LayoutParams

            val isRTL =
                ViewCompat.getLayoutDirection(layout) == ViewCompat.LAYOUT_DIRECTION_RTL
            // Maps start/end to left/right. In LTR with tailAtStart true, false == false gives
            // left. In RTL with tailAtStart true, true == false gives right.
            val tailLeft = (isRTL == !tailAtStart)
            lp?.gravity = (if (tailLeft) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL

            // Exactly one of the two tail images is visible at a time, chosen by tailAtStart
            // rather than by the resolved side.
            fragment.requireView().findViewById<ImageView>(R.id.dialogTailStart).visibility =
                if (tailAtStart) View.VISIBLE else View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.dialogTail).visibility =
                if (tailAtStart) View.GONE else View.VISIBLE

            ViewUtils.resetTransform(anchor)
            val anchorVisibleRect = ViewUtils.getLocationRect(anchor)
            val layoutRect = ViewUtils.getLocationRect(layout)

            val tailWidthPx: Int
            if (tailLeft) {
                // Measures the gap from the layout's left edge to the anchor's right edge and adds
                // it to the left padding. For example, anchorRect.right = 300 and layoutRect.left
                // = 260 add 40 px, so the content starts past the anchor.
                tailWidthPx = anchorRect.right - layoutRect.left
                layout.setPadding(
                    layout.paddingLeft + tailWidthPx,
                    layout.paddingTop,
                    layout.paddingRight,
                    layout.paddingBottom
                )
            } else {
                // This is the mirror case: the distance from the anchor's left edge to the
                // layout's right edge is added to the right padding.
                tailWidthPx = layoutRect.right - anchorRect.left
                layout.setPadding(
                    layout.paddingLeft,
                    layout.paddingTop,
                    layout.paddingRight + tailWidthPx,
                    layout.paddingBottom
                )
            }
            ViewUtils.resetTransform(anchor)
            // The pivot sits on the inner edge of the tail padding, halfway down, so the scale-up
            // grows out of the tail side.
            layout.pivotX =
                (if (tailLeft) tailWidthPx else (layout.width - tailWidthPx)).toFloat()
            layout.pivotY = layout.height * 0.5f

            val anchorCenterY = anchorRect.exactCenterY()
            val layoutCenterY = layoutRect.exactCenterY()
            val centerOffset = anchorCenterY - layoutCenterY

            // Translating by minOffset lines the layout's top up with the anchor's visible top,
            // and translating by maxOffset lines its bottom up with the anchor's visible bottom.
            val minOffset = anchorVisibleRect.top - layoutRect.top
            val maxOffset = anchorVisibleRect.bottom - layoutRect.bottom

            // Clamping keeps the layout within the anchor's visible vertical span. The tails below
            // take up the remainder: with centerOffset = 50 and maxOffset = 20, the layout moves 20 and the
            // tail moves 30, so it still points at the anchor's centre.
            layout.translationY = when {
                centerOffset < minOffset -> minOffset.toFloat()
                centerOffset > maxOffset -> maxOffset.toFloat()
                else -> centerOffset
            }
            // Both tails get the same leftover offset, so whichever one is visible stays level
            // with the anchor's centre.
            fragment.view?.findViewById<ImageView>(R.id.dialogTail)?.translationY =
                (centerOffset - layout.translationY)
            fragment.view?.findViewById<ImageView>(R.id.dialogTailStart)?.translationY =
                (centerOffset - layout.translationY)
            // Scaling starts at 0.7 and springs to 1.0. A damping ratio of 0.5 is below 1, so the
            // scale overshoots slightly before it settles.
            layout.scaleX = 0.7f
            layout.scaleY = 0.7f
            // Reveal animation
            SpringAnimation(layout, SpringAnimation.SCALE_X, 1.0f).apply {
                spring.dampingRatio = 0.5f
                spring.stiffness = 600f
                start()
            }
            SpringAnimation(layout, SpringAnimation.SCALE_Y, 1.0f).apply {
                spring.dampingRatio = 0.5f
                spring.stiffness = 600f
                start()
            }
            // Full opacity is set only after the position, pivot and tails are in place.
            layout.alpha = 1.0f
        }
    }
}
