/*
 * Featured screen for the "general" tab. It sets the tab key before the fragment is attached,
 * names the screen "general" and decides on media-type icons from the environment.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.EnvironmentUtil

/**
 * Featured screen for the "general" tab, beside the other tabs;
 * its products of every kind show their media-type icons where the brand shows them.
 */
open class FeaturedFragmentForTabGeneral : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabGeneral {
            val fragment = FeaturedFragmentForTabGeneral()
            // The tab key is set on the new instance before it is handed to any fragment manager.
            fragment.setFeaturedTab("general")
            return fragment
        }
    }

    override val screenName: String
        get() = "general"

    /**
     * A getter, so the environment is asked again on every read instead of once.
     */
    override val isShowMediaTypeIcon: Boolean
        get() = EnvironmentUtil.showMediaTypeicon()
}
