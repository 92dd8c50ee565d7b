/*
 * The general featured screen used when it is the only tab. It inherits screenName and the
 * media-type icon rule from FeaturedFragmentForTabGeneral.
 */
package br.com.brisatia.ubookapp.ui.fragment

/**
 * Featured screen for the "general" page when it is the only tab (MainFeaturedFragment then hides
 * the tab strip).
 */
class FeaturedFragmentForSingleTabGeneral : FeaturedFragmentForTabGeneral() {

    companion object {
        fun newInstance(): FeaturedFragmentForSingleTabGeneral {
            // The companion's newInstance is not inherited, so this class builds its own instance
            // with the same "general" tab key.
            val fragment = FeaturedFragmentForSingleTabGeneral()
            fragment.setFeaturedTab("general")
            return fragment
        }
    }
}
