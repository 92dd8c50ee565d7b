/*
 * Featured tab for uplay: the factory sets the tab key "uplay" on the base fragment, reports the
 * same screen name and hides media-type icons.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabUplay : BaseFeaturedFragment() {
    companion object {
        fun newInstance(): FeaturedFragmentForTabUplay {
            val fragment = FeaturedFragmentForTabUplay()
            fragment.setFeaturedTab("uplay")
            return fragment
        }
    }

    override val screenName: String
        get() = "uplay"

    override val isShowMediaTypeIcon: Boolean
        get() = false
}
