/*
 * Featured tab for audiobooks: the factory sets the tab key "audiobooks" on the base fragment,
 * reports the same screen name and hides media-type icons.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabAudiobooks : BaseFeaturedFragment() {

    companion object {
        fun newInstance(): FeaturedFragmentForTabAudiobooks {
            val fragment = FeaturedFragmentForTabAudiobooks()
            fragment.setFeaturedTab("audiobooks")
            return fragment
        }
    }

    override val screenName: String
        get() = "audiobooks"

    override val isShowMediaTypeIcon: Boolean
        get() = false
}
