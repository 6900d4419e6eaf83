/*
 * On a broadcast, fires the held PendingIntent and then runs OnReceiveDelayedAction with this
 * receiver in a GlobalScope coroutine.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.CompletableDeferred

class RequestSharedDataReceiver internal constructor(
    internal val packageName: String,
    internal val sender: PendingIntent,
    internal val jsonPromise: CompletableDeferred<String>
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // A failure to send, such as a cancelled PendingIntent, is swallowed so the delayed
            // action still runs.
            sender.send()
        } catch (ignore: Exception) {
        }
        GlobalScope.launch {
            OnReceiveDelayedAction(this@RequestSharedDataReceiver)()
        }
    }
}
