/*
 * Creates a collator for the configured locale at SECONDARY strength, so accents count but letter
 * case does not.
 */
package com.sellerex.id

import java.text.Collator

internal class CollatorInitializer(private val configuration: IdConfiguration) : Function0<Collator> {

    override fun invoke(): Collator {
        return Collator.getInstance(configuration.locale).apply {
            strength = Collator.SECONDARY
        }
    }
}
