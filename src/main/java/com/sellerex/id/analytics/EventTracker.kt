package com.sellerex.id.analytics

import android.content.Context
import android.util.Log
import com.sellerex.id.tracking.button.ButtonId

/**
 * Usage events and screen views for the tracking id of the game's configuration. No analytics
 * service is reachable from the SDK, so every hit is written to the log only.
 */
class EventTracker(
    private val context: Context,
    private val gaTrackingId: String?,
    private val isProd: Boolean
) {
    private val dimensions = mutableMapOf<Int, String>()

    /**
     * Custom dimensions sent with every later hit, e.g. 1 = social features on, 2 = SDK version.
     */
    fun setDimension(index: Int, value: String) {
        dimensions[index] = value
    }

    fun track(category: String, action: String, label: String? = null, value: Long? = null, nonInteraction: Boolean = false) {
        log("event", "category=$category action=$action label=$label value=$value nonInteraction=$nonInteraction")
    }

    fun track(event: Analytics.Event) {
        track(event.category, event.action)
    }

    fun trackButton(button: ButtonId) {
        track("Button", button.name)
    }

    fun trackScreen(name: String) {
        log("screen", name)
    }

    private fun log(type: String, text: String) {
        Log.d(TAG, "[$gaTrackingId${if (isProd) "" else " dev"}] $type $text $dimensions")
    }

    companion object {
        private const val TAG = "EventTracker"

        fun track(tracker: EventTracker, category: String, action: String, label: String?) {
            tracker.track(category, action, label)
        }
    }
}
