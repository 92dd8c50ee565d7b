/*
 * Featured tab for ebooks: the factory sets the tab key "ebooks" on the base fragment, reports the
 * same screen name and hides media-type icons.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabEbooks : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabEbooks {
            val fragment = FeaturedFragmentForTabEbooks()
            fragment.setFeaturedTab("ebooks")
            return fragment
        }
    }

    override val screenName: String
        get() = "ebooks"

    override val isShowMediaTypeIcon: Boolean
        get() = false
}
