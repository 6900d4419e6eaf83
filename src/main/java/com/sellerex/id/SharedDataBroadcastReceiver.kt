/*
 * Replies to a request carrying a PendingIntent under "sender" and a key under "key": if the
 * creator package's signature verifies, the stored value goes back as "result"; otherwise the
 * PendingIntent is sent with no result.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.sellerex.id.util.EncryptedStorage

class SharedDataBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        intent.getParcelableExtra<PendingIntent>("sender")?.apply {
            val key = intent.getStringExtra("key")

            // creatorPackage needs API 17, so below that, or with no signature entry for the
            // package, the request is answered empty.
            if (Build.VERSION.SDK_INT >= 17 && creatorPackage != null &&
                SharedDataRequester.trustedSignatures[creatorPackage] != null
            ) {
                if (SharedDataRequester.verifySignature(
                        context,
                        creatorPackage!!,
                        SharedDataRequester.trustedSignatures[creatorPackage]!!
                    ) &&
                    key != null
                ) {
                    val localStorage = EncryptedStorage.getInstance(context).storage
                    val value = localStorage?.get(key)
                    if (value != null) {
                        // send(context, 0, intent) merges this Intent's extras into the one the
                        // requester receives.
                        Intent().apply {
                            putExtra("result", value)
                            send(context, 0, this)
                        }
                    } else {
                        send()
                    }
                } else {
                    send()
                }
            } else {
                send()
            }
        }
    }
}
