/*
 * Maps nine palette colours onto the many named colour slots the screens read, so a subclass
 * supplies only the palette through the constructor. The slots are final vals set at construction,
 * so a subclass cannot override a single slot. Apart from name, the palette parameters are not
 * kept as properties.
 */
package br.com.brisatia.ubookapp.theme

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import br.com.brisatia.ubookapp.R

/**
 * A colour theme of the app. Every colour member is a colour resource id (read with Kite.color or
 * colorResource); the members take their value from the theme's palette of nine colours.
 */
open class BaseTheme(
    val name: String,
    @ColorRes background: Int,
    @ColorRes surface: Int,
    @ColorRes text: Int,
    @ColorRes textSecondary: Int,
    @ColorRes accent: Int,
    @ColorRes onAccent: Int,
    @ColorRes icon: Int,
    @ColorRes divider: Int,
    @ColorRes disabled: Int
) {
    // General
    @ColorRes val containerBackgroundColor = background
    /**
     * Every general text slot takes the same text colour, so one palette entry changes all of
     * them.
     */
    @ColorRes val textColor = text
    @ColorRes val viewTextColor = text
    @ColorRes val editTextTextColor = text
    @ColorRes val iconColor = icon
    /**
     * Buttons pair accent with onAccent, so onAccent has to stay readable on accent; stickers and
     * the news play button use the same pair.
     */
    @ColorRes val buttonBackgroundColor = accent
    @ColorRes val buttonTextColor = onAccent
    @ColorRes val checkboxColor = accent
    @ColorRes val listDividerColor = divider
    @ColorRes val loadingAnimationColor = accent
    @ColorRes val readMoreColor = accent
    @ColorRes val notificationBackgroundColor = accent

    // Toolbar
    @ColorRes val toolbarBackgroundColor = surface
    @ColorRes val toolbarTextColor = text
    /**
     * disabled is read only here, for disabled toolbar text.
     */
    @ColorRes val toolbarDisabledTextColor = disabled
    @ColorRes val toolbarIconColor = icon
    @ColorRes val toolbarLogoColor = accent
    /**
     * Every theme shares the same logo drawable and the same paint flag; only toolbarLogoColor
     * differs between themes.
     */
    val paintToolbarLogo = true
    @DrawableRes val toolbarLogo = R.drawable.ic_toolbar_logo

    // Tabs
    @ColorRes val tabBackgroundColor = surface
    @ColorRes val tabIndicatorColor = accent
    @ColorRes val tabTextColor = text

    // Search
    @ColorRes val searchBackgroundColor = surface
    @ColorRes val searchTextColor = text

    // Stickers
    @ColorRes val stickerBackgroundColor = accent
    @ColorRes val stickerIconColor = onAccent

    // Account
    @ColorRes val accountBackgroundColor = background
    /**
     * Account cards use surface over the background colour, the same layering as the news channel
     * items.
     */
    @ColorRes val accountAppCardBackgroundColor = surface
    @ColorRes val accountAssociateBackgroundColor = surface
    @ColorRes val accountButtonAssociateBackgroundColor = accent
    @ColorRes val accountOptionItemIconColor = icon
    @ColorRes val accountOptionItemTextColor = text
    /**
     * textSecondary goes to captions and to the news channel, author and date lines.
     */
    @ColorRes val accountSubscriptionCaptionTextColor = textSecondary

    // My products
    @ColorRes val myProductsDownloadProgressColor = accent
    @ColorRes val myProductsFilterBackgroundColor = surface
    @ColorRes val myProductsFilterButtonColor = icon
    @ColorRes val myProductsFilterDialogBackgroundColor = surface
    @ColorRes val myProductsFilterDialogTextColor = text
    @ColorRes val myProductsItemBackgroundColor = background
    @ColorRes val myProductsItemButtonColor = icon
    /**
     * Checked buttons switch from icon to accent, here and in the news lists and the channel
     * manager.
     */
    @ColorRes val myProductsItemCheckedButtonColor = accent
    @ColorRes val myProductsItemInfiniteProgressBarColor = accent
    @ColorRes val myProductsSerchTermsEditTextColor = text
    /**
     * The shadow effect reuses the divider colour.
     */
    @ColorRes val myProductsShadowEffectColor = divider

    // Product details
    @ColorRes val productsDetailColorBackGround = background
    @ColorRes val productDetailsChapterTextColor = text

    // News
    @ColorRes val newsChannelItemBackgroundColor = surface
    @ColorRes val newsListImageBackgroundColor = surface
    @ColorRes val newsItemTitleTextColor = text
    @ColorRes val newsItemChannelColor = textSecondary
    @ColorRes val newsItemButtonColor = icon
    @ColorRes val newsItemCheckedButtonColor = accent
    @ColorRes val newsDetailBackgroundColor = background
    @ColorRes val newsDetailTitleTextColor = text
    @ColorRes val newsDetailContentTextColor = text
    @ColorRes val newsDetailAuthorTextColor = textSecondary
    @ColorRes val newsDetailDateTextColor = textSecondary
    @ColorRes val newsDetailButtonColor = icon
    @ColorRes val newsDetailChannelTitleIconColor = icon
    @ColorRes val newsDetailChannelTitleTextColor = text
    @ColorRes val newsDetailPlayButtonBackgroundColor = accent
    @ColorRes val newsDetailPlayButtonTextColor = onAccent
    /**
     * The news detail dialog uses surface behind it, text as its default colour and accent as its
     * feature colour.
     */
    @ColorRes val newsDetailDialogBackgroundColor = surface
    @ColorRes val newsDetailDialogDefaultColor = text
    @ColorRes val newsDetailDialogFeatureColor = accent
    @ColorRes val newsManageChannelItemTitleTextColor = text
    @ColorRes val newsManageChannelItemIconColor = icon
    @ColorRes val newsManageChannelItemButtonColor = icon
    @ColorRes val newsManageChannelItemCheckedButtonColor = accent
}
