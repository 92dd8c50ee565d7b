/*
 * Featured tab for podcasts: the factory sets the tab key "podcasts" on the base fragment, reports
 * the same screen name and hides media-type icons.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabPodcast : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabPodcast {
            val fragment = FeaturedFragmentForTabPodcast()
            fragment.setFeaturedTab("podcasts")
            return fragment
        }
    }

    override val screenName: String
        get() = "podcasts"

    override val isShowMediaTypeIcon: Boolean
        get() = false
}
