package com.sellerex.id.animation

import android.animation.TimeInterpolator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator

/**
 * The timing curves of the window's animations.
 */
object Interpolators {
    /** Screen and view movements. */
    fun standard(): TimeInterpolator = AccelerateDecelerateInterpolator()

    /** Icons that pop into view, slightly past their size and back. */
    fun popIn(): TimeInterpolator = OvershootInterpolator(2f)

    /** Fades of views appearing. */
    fun fadeInInterpolator(): TimeInterpolator = DecelerateInterpolator()
}

val linear: TimeInterpolator = LinearInterpolator()
