/*
 * Asks other installed apps, listed in a fixed package-to-fingerprint table, for string data
 * stored under a key. A package is kept only if it is not this app and one of its signing
 * certificates hashes to its table entry. Each kept package gets a cached deferred, an ordered
 * broadcast aimed only at it, and a one-shot PendingIntent to answer through. The deferreds are
 * then awaited together, empty replies are dropped, and the key's cache group is cleared.
 */
package com.sellerex.id

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import com.sellerex.id.util.always
import com.sellerex.id.util.map
import java.security.MessageDigest
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

object SharedDataRequester {

/**
 * Expected SHA-256 certificate fingerprints keyed by package name, in the same upper-case,
 * colon-separated form that matchesSignature builds.
 */
private val TRUSTED_SIGNATURES: Map<String, String> = mapOf(
    "com.sellerex.brawlstars" to "73:1A:29:E8:0B:7C:A8:9C:7E:9B:39:D3:81:82:1E:E8:DC:CD:1B:04:56:78:2F:78:86:50:94:5E:7D:60:D8:D3",
    "com.sellerex.boombeach" to "4E:06:BD:0A:53:1F:FE:9E:17:53:C5:23:8E:50:EA:B8:5B:02:F1:78:14:C0:FA:25:65:38:2C:C0:23:D1:57:02",
    "com.sellerex.clashofclans" to "9E:A1:46:D9:35:C0:BE:2E:4B:57:63:96:E6:A5:E1:DE:6D:CB:69:A7:1A:F4:E4:17:B0:A5:B8:FE:8E:0D:4D:9C",
    "com.sellerex.clashroyale" to "59:EA:9D:ED:5F:79:29:8A:50:10:3D:25:44:97:CA:71:CA:80:33:24:92:C7:49:37:50:44:87:9B:8F:09:93:57",
    "com.sellerex.hayday"      to "22:65:E9:01:9D:3E:0A:FC:1A:05:53:1D:14:F4:FF:53:46:A3:23:F7:ED:D1:F7:22:16:71:B7:64:C0:CC:1B:AB",
    "com.sellerex.haydaypop"   to "3F:A1:0D:40:E8:27:46:A4:8C:31:2D:96:AA:7E:A9:67:B3:83:30:CF:F8:F4:69:BC:9F:B6:D0:EF:E5:3D:DB:43"
)
private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

internal val trustedSignatures: Map<String, String>
    get() = TRUSTED_SIGNATURES

internal fun verifySignature(context: Context, packageName: String, signature: String): Boolean =
    matchesSignature(context, packageName, signature)

// Compares each signer's SHA-256 certificate fingerprint (colon-separated hex) with the expected one.
private fun matchesSignature(context: Context, packageName: String, expectedSignature: String): Boolean {
    try {
        // On API 28 and up the current APK signers are read from signingInfo, and older versions
        // fall back to the deprecated signatures array.
        val signingInfo = if (Build.VERSION.SDK_INT >= 28) {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo!!.apkContentsSigners
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures!!
        }
        for (sig in signingInfo) {
            val digest = MessageDigest.getInstance("SHA-256").digest(sig.toByteArray())
            // Each byte takes two hex digits plus a colon between bytes, so a 32-byte SHA-256
            // digest gives 32*3-1 = 95 characters with no trailing colon.
            val hexChars = CharArray(digest.size * 3 - 1)
            digest.forEachIndexed { index, byte ->
                val unsignedByte = byte.toInt() and 0xff
                hexChars[index * 3] = HEX_DIGITS[unsignedByte / 16]
                hexChars[index * 3 + 1] = HEX_DIGITS[unsignedByte % 16]
                if (index < (digest.size - 1)) {
                    hexChars[index * 3 + 2] = ':'
                }
            }
            val generatedFingerprint = String(hexChars)
            if (generatedFingerprint == expectedSignature) {
                return true
            }
        }
    } catch (e: Exception) {
        Log.getStackTraceString(e)
    }
    // Reached when no signer matches, or when any exception was thrown, for example because the
    // package is not installed.
    return false
}

fun requestSharedData(context: Context, key: String): Deferred<List<String>> = context.requestSharedData(key)

@JvmName("requestSharedDataFrom")
private fun Context.requestSharedData(key: String): Deferred<List<String>> {
    // Drops this app's own package before checking signatures, so it never broadcasts to itself.
    val validSignatures = trustedSignatures
        .filterKeys { packageName -> packageName != this@requestSharedData.packageName }
        .filter { (packageName, signature) -> matchesSignature(this, packageName, signature) }
    val jsonPromises = validSignatures
        .mapValues { (packageName, _) -> SharedDataCache.getOrCreateDeferred(key, packageName) }
    jsonPromises.forEach { (packageName, jsonPromise) ->
        val broadcast = Intent("com.sellerex.id.GetSharedData")
        broadcast.setPackage(packageName)
        // The package and key go into the sender's data URI, so senders for different packages
        // stay distinct even though all use request code 1.
        val senderIntent = Intent(
            this,
            SharedDataReceiverBroadcastReceiver::class.java,
        )
        senderIntent.setData(
            Uri.Builder()
                .authority(packageName)
                .query(key)
                .build()
        )
        // FLAG_ONE_SHOT lets each sender be used only once. The answering app fills in the
        // "result" extra, so from API 31 on the sender must be declared mutable.
        val sender = PendingIntent.getBroadcast(
            this,
            1,
            senderIntent,
            if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE
            else PendingIntent.FLAG_ONE_SHOT
        )
        broadcast.putExtra("sender", sender)
        broadcast.putExtra("key", key)
        val receiver = RequestSharedDataReceiver(
            packageName,
            sender,
            jsonPromise,
        )
        // Sent as an ordered broadcast with no permission and with RequestSharedDataReceiver as
        // the final receiver, and with no handler, initial data or extras.
        sendOrderedBroadcast(
            broadcast,
            null,
            receiver,
            null,
            0,
            null,
            null
        )
    }
    // When no matching package is installed the list is empty, so awaitAll finishes at once with
    // an empty list.
    val results =
        GlobalScope.async { jsonPromises.values.toList().awaitAll() }
            .map(NonEmptyStringFilter)
    results.always { SharedDataCache.clearKey(key) }
    return results
}
}
