/*
 * Builds a tutorial page whose image, title, description and button text are all given as
 * localization keys. newInstance stores the keys in the arguments bundle, and onViewCreated reads
 * them back under the same names and hands each to LocalizedText, so a key name changed in one
 * place must change in the other.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.localization.LocalizedText

class ContentPageFragment : TutorialBaseFragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_tutorial_content_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The image view may be absent from the layout; then imageKey is never read.
        with(view.findViewById<ImageView>(R.id.image)) {
            if (this != null) {
                val imageKey = arguments!!.getString("imageKey")!!
                LocalizedText.setImage(this, imageKey)
            }
        }

        with(view.findViewById<TextView>(R.id.title)) {
            // These !! reads throw if the fragment was built without these arguments, for example
            // directly rather than through newInstance.
            val titleKey = arguments!!.getString("titleKey")!!
            LocalizedText.setText(this, titleKey)
        }

        with(view.findViewById<TextView>(R.id.description)) {
            val contentKey = arguments!!.getString("descriptionKey")!!
            LocalizedText.setText(this, contentKey)
        }

        with(view.findViewById<Button>(R.id.button)) {
            val actionKey = arguments!!.getString("actionKey")!!
            LocalizedText.setText(this, actionKey)
        }

    }

    companion object Factory {
        fun newInstance(
                imageKey: String,
                titleKey: String,
                contentKey: String,
                actionKey: String,
                analyticsLabel: String): ContentPageFragment {
            val fragment = ContentPageFragment()
            // A new fragment has no arguments yet, so a fresh Bundle is created.
            fragment.arguments = (fragment.arguments ?: Bundle()).apply {
                putString("imageKey", imageKey)
                putString("titleKey", titleKey)
                // contentKey is stored as descriptionKey, the name onViewCreated reads.
                putString("descriptionKey", contentKey)
                putString("actionKey", actionKey)
                putString("analyticsLabel", analyticsLabel)
            }

            return fragment
        }
    }
}
