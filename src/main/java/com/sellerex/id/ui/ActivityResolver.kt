/*
 * Answers layout questions from the resource configuration and finds the hosting MainActivity. The
 * top-level functions and Resources properties delegate to the object, so every call style gives
 * the same answer.
 */
package com.sellerex.id.ui

import android.content.res.Configuration
import android.content.res.Resources
import androidx.fragment.app.Fragment

/**
 * Finds the window a fragment is shown in, and tells the screen's layout class.
 */
object ActivityResolver {

    /**
     * Null when the fragment is detached or hosted by another activity.
     */
    fun findMainActivity(fragment: Fragment): MainActivity? = fragment.activity as? MainActivity

    fun isLandscape(res: Resources): Boolean =
        res.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Devices at least 600 dp wide at their narrowest. */
    fun isTablet(res: Resources): Boolean = res.configuration.smallestScreenWidthDp >= 600

    /**
     * Anything under the 600 dp tablet threshold counts as a phone; a smallest width of 599 dp is
     * a phone.
     */
    fun isPhone(res: Resources): Boolean = !isTablet(res)

    /**
     * Uses the size bucket, not dp; large and xlarge both pass because the masked values ascend.
     */
    fun isLargeScreen(res: Resources): Boolean =
        (res.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /** The current width is at least 600 dp. */
    fun isWideLayout(res: Resources): Boolean = res.configuration.screenWidthDp >= 600
}

fun Fragment.findMainActivity(): MainActivity? = ActivityResolver.findMainActivity(this)

fun isLandscape(res: Resources): Boolean = ActivityResolver.isLandscape(res)

fun isTablet(res: Resources): Boolean = ActivityResolver.isTablet(res)

fun isLargeScreen(res: Resources): Boolean = ActivityResolver.isLargeScreen(res)

/**
 * Each JvmName keeps the getter from clashing on the JVM with the top-level function of the same
 * name and parameter.
 */
@get:JvmName("resourcesIsLandscape")
val Resources.isLandscape: Boolean
    get() = ActivityResolver.isLandscape(this)

@get:JvmName("resourcesIsTablet")
val Resources.isTablet: Boolean
    get() = ActivityResolver.isTablet(this)

@get:JvmName("resourcesIsPhone")
val Resources.isPhone: Boolean
    get() = ActivityResolver.isPhone(this)
