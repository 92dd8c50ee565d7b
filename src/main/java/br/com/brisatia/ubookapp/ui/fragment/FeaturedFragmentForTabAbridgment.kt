/*
 * Featured tab for abridgments: the factory sets the tab key "abridgments" on the base fragment,
 * reports the same screen name and hides media-type icons.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabAbridgment : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabAbridgment {
            val fragment = FeaturedFragmentForTabAbridgment()
            fragment.setFeaturedTab("abridgments")
            return fragment
        }
    }

    override val screenName: String
        get() = "abridgments"

    override val isShowMediaTypeIcon: Boolean
        get() = false
}
