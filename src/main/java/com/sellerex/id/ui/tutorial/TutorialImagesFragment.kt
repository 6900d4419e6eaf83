/*
 * Shows one tutorial illustration. newInstance stores the image key in the arguments, and
 * onViewCreated reads it back and passes it to LocalizedText for the image view. A fragment built
 * without newInstance fails in onViewCreated, because requireArguments throws when there are no
 * arguments and the !! fails when the key is absent.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.localization.LocalizedText

/**
 * Image page of the tutorial, shown in the image pager above the text page of the same index.
 */
class TutorialImagesFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_tutorial_image_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LocalizedText.setImage(view.findViewById<ImageView>(R.id.image), requireArguments().getString("imageKey")!!)
    }

    companion object Factory {
        fun newInstance(imageKey: String): TutorialImagesFragment {
            val fragment = TutorialImagesFragment()
            fragment.arguments = Bundle().apply {
                // The key lives in the arguments, so a fragment that Android recreates still finds
                // it.
                putString("imageKey", imageKey)
            }
            return fragment
        }
    }
}
