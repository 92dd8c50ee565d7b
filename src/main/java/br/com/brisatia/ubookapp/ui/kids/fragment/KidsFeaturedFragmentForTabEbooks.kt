/*
 * Kids featured page for the ebooks tab: its factory sets featuredTab to "ebooks", and screenName
 * is fixed to "kids-ebooks".
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

class KidsFeaturedFragmentForTabEbooks : KidsFeaturedFragment() {
    override val screenName: String
        get() = "kids-ebooks"

    companion object {
        fun newInstance(): KidsFeaturedFragmentForTabEbooks {
            return KidsFeaturedFragmentForTabEbooks().apply {
                featuredTab = "ebooks"
            }
        }
    }
}
