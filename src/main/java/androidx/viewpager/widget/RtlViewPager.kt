package androidx.viewpager.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The swipeable pager of the tutorial.
 */
class RtlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
