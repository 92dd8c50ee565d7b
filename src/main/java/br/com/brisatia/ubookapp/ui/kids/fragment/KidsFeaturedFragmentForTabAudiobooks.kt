/*
 * Kids featured page for the audiobooks tab: its factory sets featuredTab to "audiobooks", and
 * screenName is fixed to "kids-audiobooks".
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

class KidsFeaturedFragmentForTabAudiobooks : KidsFeaturedFragment() {
    override val screenName: String
        get() = "kids-audiobooks"

    companion object {
        fun newInstance(): KidsFeaturedFragmentForTabAudiobooks {
            return KidsFeaturedFragmentForTabAudiobooks().apply {
                featuredTab = "audiobooks"
            }
        }
    }
}
