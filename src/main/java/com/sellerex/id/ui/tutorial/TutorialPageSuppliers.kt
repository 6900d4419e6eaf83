/*
 * Each object is a no-argument function that returns a new fragment on every call, so callers hold
 * a supplier rather than a fragment instance. A text supplier gives ContentPageFragment an
 * illustration file, heading, description and button keys, and a page label. Each image supplier
 * uses the same illustration file as its text counterpart, and that shared name is what ties an
 * image page to its text page.
 */
package com.sellerex.id.ui.tutorial

/*
 * Pages of the tutorial. The text pages and the image pages are kept in the same order, one
 * image per text page; the social page is only used when the social feature is on.
 */

internal object FirstTextPageSupplier : () -> TutorialBaseFragment {
    /**
     * Keep this illustration name equal to FirstImagePageSupplier's, or the image pager shows a
     * different picture from the one this text page names.
     */
    override fun invoke(): TutorialBaseFragment = ContentPageFragment.newInstance(
            "intro_1_illustration.png", "intro_1_heading", "intro_1_description", "intro_1_btn", "Page 1")
}

internal object SecondTextPageSupplier : () -> TutorialBaseFragment {
    override fun invoke(): TutorialBaseFragment = ContentPageFragment.newInstance(
            "intro_2_illustration.png", "intro_2_heading", "intro_2_description", "intro_2_btn", "Page 2")
}

internal object ThirdTextPageSupplier : () -> TutorialBaseFragment {
    override fun invoke(): TutorialBaseFragment = ContentPageFragment.newInstance(
            "intro_3_illustration.png", "intro_3_heading", "intro_3_description", "intro_3_btn", "Page 3")
}

internal object FourthTextPageSupplier : () -> TutorialBaseFragment {
    override fun invoke(): TutorialBaseFragment = ContentPageFragment.newInstance(
            "intro_4_illustration.png", "intro_4_heading", "intro_4_description", "intro_4_btn", "Page 4")
}

internal object SocialTextPageSupplier : () -> TutorialBaseFragment {
    override fun invoke(): TutorialBaseFragment = ContentPageFragment.newInstance(
            "intro_social_illustration.png", "intro_social_heading", "intro_social_description", "intro_social_btn", "Page Social")
}

/**
 * Image suppliers pass only the file name; TutorialImagesFragment loads it through LocalizedText.
 */
internal object FirstImagePageSupplier : () -> TutorialImagesFragment {
    override fun invoke() = TutorialImagesFragment.newInstance("intro_1_illustration.png")
}

internal object SecondImagePageSupplier : () -> TutorialImagesFragment {
    override fun invoke() = TutorialImagesFragment.newInstance("intro_2_illustration.png")
}

internal object ThirdImagePageSupplier : () -> TutorialImagesFragment {
    override fun invoke() = TutorialImagesFragment.newInstance("intro_3_illustration.png")
}

internal object FourthImagePageSupplier : () -> TutorialImagesFragment {
    override fun invoke() = TutorialImagesFragment.newInstance("intro_4_illustration.png")
}

internal object SocialImagePageSupplier : () -> TutorialImagesFragment {
    override fun invoke() = TutorialImagesFragment.newInstance("intro_social_illustration.png")
}
