package com.sellerex.id.ui.faq

/**
 * Orders FAQ items by their number, the first value of each (number, heading key, text key) triple.
 */
internal class FaqItemComparator : Comparator<Triple<Int, String, String>> {
    override fun compare(a: Triple<Int, String, String>, b: Triple<Int, String, String>): Int = a.first.compareTo(b.first)
}
