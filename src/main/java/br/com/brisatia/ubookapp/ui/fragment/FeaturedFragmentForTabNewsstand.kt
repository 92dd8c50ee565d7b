/*
 * Featured tab for newsstand: the factory sets the tab key "newsstand", reports the same screen
 * name and, unlike the other featured tabs here, shows media-type icons.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabNewsstand : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabNewsstand {
            val fragment = FeaturedFragmentForTabNewsstand()
            fragment.setFeaturedTab("newsstand")
            return fragment
        }
    }

    override val screenName: String
        get() = "newsstand"

    override val isShowMediaTypeIcon: Boolean
        get() = true
}
