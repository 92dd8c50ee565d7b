/*
 * Featured screen for the "home" tab. It sets the "home" tab key at creation and gives the screen
 * the name "home"; whether media-type icons show is read from the environment on each access.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.EnvironmentUtil

/**
 * Featured screen for the "home" tab (the marketplace's home page);
 * its products of every kind show their media-type icons where the brand shows them.
 */
class FeaturedFragmentForTabHome : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabHome {
            val fragment = FeaturedFragmentForTabHome()
            // The tab key is set before the fragment is attached.
            fragment.setFeaturedTab("home")
            return fragment
        }
    }

    override val screenName: String
        get() = "home"

    override val isShowMediaTypeIcon: Boolean
        get() = EnvironmentUtil.showMediaTypeicon()
}
