/*
 * Extends the featured banner pager only by setting its loading bar colour to white once, at
 * construction, before any page exists.
 */
package br.com.brisatia.ubookapp.adapter

import br.com.brisatia.ubookapp.R
import com.brisatia.domain.FeaturedDataBanner

/**
 * The banner pager of the kids featured pages: the featured banners, their loading bar white over
 * the kids background (as KidsFeaturedFragment's).
 */
class KidsBannerPagerAdapter(featuredDataBannerList: ArrayList<FeaturedDataBanner>) : BannerPagerAdapter(featuredDataBannerList) {
    init {
        setProgressBarColor(R.color.white)
    }
}
