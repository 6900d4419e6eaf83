/*
 * Wraps libphonenumber to parse, validate, format and locate phone numbers, limited to the SMS
 * regions listed in remote configuration. Callers first parse a string into a PhoneNumber and then
 * pass it to the checks and formatters. Most of those accept null and return false, null or an
 * empty string for it.
 */
package com.sellerex.id.util

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.sellerex.id.SupercellId
import java.util.Locale

internal object PhoneNumbers {

    val smsRegions: List<String>
        get() {
            val regionList = SupercellId.remoteConfiguration.getStringList(RemoteConfigKey.SMS_REGIONS)
            return if (regionList.isNullOrEmpty()) {
                listOf()
            } else {
                // Regions the library does not support are dropped; the list follows the library's
                // region set order and is rebuilt on each access.
                PhoneNumberUtil.getInstance().supportedRegions.intersect(regionList).toList()
            }
        }

    fun parsePhoneNumber(phoneNumber: String, regionCode: String): Phonenumber.PhoneNumber? {
        return try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // Keeps the raw input on the result, and unparseable text gives null instead of
            // throwing.
            phoneUtil.parseAndKeepRawInput(phoneNumber, regionCode)
        } catch (e: NumberParseException) {
            null
        }
    }

    fun isValidPhoneNumber(phoneNumber: Phonenumber.PhoneNumber?): Boolean {
        var isValid = false

        if (phoneNumber != null) {
            // The region, including "001" for non-geographic numbers, must match the calling code,
            // and any number type other than UNKNOWN counts as valid.
            isValid = PhoneNumberUtil.getInstance().isValidNumber(phoneNumber)
        }

        return isValid
    }

    fun isInSmsRegions(phoneNumber: Phonenumber.PhoneNumber?): Boolean {
        return getRegionCode(phoneNumber)?.let { smsRegions.contains(it) } ?: false
    }

    fun isNationalNumberLong(phoneNumber: Phonenumber.PhoneNumber): Boolean {
        val length = PhoneNumberUtil.getInstance().getNationalSignificantNumber(phoneNumber).length
        // Counts national significant digits, so 1234 is long and 123 is not.
        return length > 3
    }

    fun getRegionCode(phoneNumber: Phonenumber.PhoneNumber?) =
        phoneNumber?.let { PhoneNumberUtil.getInstance().getRegionCodeForNumber(it) }

    fun formatInternational(phoneNumber: Phonenumber.PhoneNumber?): String {
        return phoneNumber?.let {
            val formatted = PhoneNumberUtil.getInstance()
                    .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            // Strips the plus and calling code, so "+44 20 7946 0000" becomes "20 7946 0000"; the
            // inner return exits the function directly.
            val prefix = "+${it.countryCode} "
            return formatted.removePrefix(prefix)
        } ?: ""
    }

    fun formatE164(phoneNumber: Phonenumber.PhoneNumber): String = PhoneNumberUtil.getInstance()
            .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)

    /**
     * Unicode embedding marks make the number render left to right inside right-to-left text.
     */
    private const val LEFT_TO_RIGHT_EMBEDDING = "\u202A" // LRE
    private const val POP_DIRECTIONAL_FORMATTING = "\u202C" // PDF

    fun formatForDisplay(phoneNumber: String): String {
        return try {
            // With region "ZZ", parsing accepts only numbers written with a leading plus and
            // calling code; other input returns unwrapped.
            val parsed = PhoneNumberUtil.getInstance().parse(phoneNumber, "ZZ")
            val international = PhoneNumberUtil.getInstance()
                .format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            "$LEFT_TO_RIGHT_EMBEDDING$international$POP_DIRECTIONAL_FORMATTING"
        } catch (e: NumberParseException) {
            phoneNumber
        }
    }

    fun getDeviceRegionCode(context: Context?): String? {
        // No telephony service or a null SIM country gives null; an empty one falls back to the
        // locale country, and the result is null unless that region is in smsRegions.
        val simCountryIso = (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                ?.simCountryIso
                ?.toUpperCase(Locale.ENGLISH)
                ?: return null

        return if (simCountryIso.isNotEmpty()) {
            smsRegions.firstOrNull { it == simCountryIso }
        } else {
            smsRegions.firstOrNull { it == Locale.getDefault().country }
        }
    }
}
