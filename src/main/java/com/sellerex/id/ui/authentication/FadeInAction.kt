/*
 * Passed to ViewUtils.afterLayout by animateIn. It fades a view to opaque after a 900 ms delay
 * over 300 ms, and skips the animation once the fragment is no longer added.
 */
package com.sellerex.id.ui.authentication

import android.view.View
import androidx.fragment.app.Fragment
import com.sellerex.id.animation.Interpolators

internal class FadeInAction(
        private val animatedView: View,
        private val fragment: Fragment)
    : () -> Unit {

    override fun invoke() {
        if (fragment.isAdded) {
            animatedView.animate().alpha(1f)
                    .setStartDelay(900)
                    .setDuration(300).setInterpolator(Interpolators.fadeInInterpolator()).start()
        }
    }
}
