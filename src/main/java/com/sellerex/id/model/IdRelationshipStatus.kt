package com.sellerex.id.model

import org.json.JSONObject
import java.util.Date

/**
 * How the player relates to another id. An acquaintance is a pending friend request, with the time
 * it was made.
 */
sealed class IdRelationshipStatus {
    object Strangers : IdRelationshipStatus()

    object Friends : IdRelationshipStatus()

    open class Acquaintance(val timestamp: Date?) : IdRelationshipStatus() {
        class RequestReceived(timestamp: Date?) : Acquaintance(timestamp)

        class RequestSent(timestamp: Date?) : Acquaintance(timestamp)

        override fun equals(other: Any?): Boolean =
                other != null && other.javaClass == javaClass && (other as Acquaintance).timestamp == timestamp

        override fun hashCode(): Int = javaClass.hashCode() * 31 + (timestamp?.hashCode() ?: 0)
    }

    companion object {
        /**
         * Reads {"status": "STRANGERS" | "FRIENDS" | "REQUEST_RECEIVED" | "REQUEST_SENT",
         * "timestamp": milliseconds}; a missing or unknown status is Strangers.
         */
        @JvmStatic
        fun parse(json: JSONObject?): IdRelationshipStatus {
            val timestamp = json?.optLong("timestamp", 0L)?.takeIf { it > 0L }?.let(::Date)
            return when (json?.optString("status")) {
                "FRIENDS" -> Friends
                "REQUEST_RECEIVED" -> Acquaintance.RequestReceived(timestamp)
                "REQUEST_SENT" -> Acquaintance.RequestSent(timestamp)
                else -> Strangers
            }
        }
    }
}
