/*
 * Builds one ViewPager page per product: instantiateItem inflates the exchangeable-product layout,
 * adds it to the pager, sizes and spaces it by device type and list position, fills in title,
 * author and availability text, loads the cover through configureImageView and wires taps to the
 * listener. The inflated view itself is the page key, which is why isViewFromObject compares with
 * == and destroyItem removes the object as a View. getPageWidth lets several pages share the pager
 * width. The listener is read only while a page is being built, so it should be set before the
 * pager creates pages.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product

import java.util.Locale

open class ExchangeProductCarouselAdapter(
    protected val context: Context,
    protected val productList: ArrayList<Product>
) : PagerAdapter() {
    /**
     * While null, pages are built without click handlers, and setting it later does not affect
     * pages already instantiated.
     */
    open var listener: ExchangeProductCarouselListener? = null

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`
    override fun getCount(): Int = productList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(Application.instance)
        val exchangeProductView: View =
            inflater.inflate(getLayoutForExchangeProductBannerLoadableImage(), null)
        // A PagerAdapter must attach its own page to the container before returning it.
        container.addView(exchangeProductView)
        val productCover: ImageView? = exchangeProductView.findViewById(R.id.imProductCover)
        val exchangeProductTitle: TextView? = exchangeProductView.findViewById(R.id.exchangeProductTitle)
        val exchangeProductTime: TextView? = exchangeProductView.findViewById(R.id.exchangeProductTime)
        val exchangeableProductButtonDescription: TextView? =
            exchangeProductView.findViewById(R.id.exchangeableProductButtonDescription)
        val exchangeProductAuthor: TextView? = exchangeProductView.findViewById(R.id.exchangeProductAuthor)
        val exchangeProductDetails: ConstraintLayout? =
            exchangeProductView.findViewById(R.id.featuredExchangeableProductDetails)
        val exchangeProductButton: ConstraintLayout? = exchangeProductView.findViewById(R.id.translucentBar)
        val exchangeProduct: ConstraintLayout? = exchangeProductView.findViewById(R.id.featuredExchangeableProduct)
        val featuredExchangeableProductLayout: ConstraintLayout? =
            exchangeProductView.findViewById(R.id.featuredExchangeableProductLayout)
        val imProductCoverShadowOutline: View? = exchangeProductView.findViewById(R.id.imProductCoverShadowOutline)

        if (!Application.instance.appData.isTablet) {
            val layoutParams =
                featuredExchangeableProductLayout?.layoutParams as ConstraintLayout.LayoutParams
            // The last-index check comes first, so with a single product the only page gets the
            // last-page margins (18, 10, 10, 0). With three products, positions 0, 1 and 2 get
            // left/right margins of 10/18, 18/18 and 18/10 pixels, keeping the outer ends narrower
            // than the sides that face neighbouring pages.
            if (position == productList.lastIndex)
                layoutParams.setMargins(18, 10, 10, 0)
            else if (position == 0)
                layoutParams.setMargins(10, 10, 18, 0)
            else
                layoutParams.setMargins(18, 10, 18, 0)
            featuredExchangeableProductLayout?.layoutParams = layoutParams
        } else {
            // On tablets the page takes a fraction of the screen: for a 1200 x 1600 screen, the
            // page is 1000 x 800 and the cover shadow outline is 256 x 320 after truncation to
            // Int.
            val itemWidth = (UIUtil.screenWidth / 1.2).toInt()
            val itemHeight = (UIUtil.screenHeight / 2.0).toInt()
            val outlineWidth = (itemWidth / 3.9).toInt()
            val outlineHeight = (itemHeight / 2.5).toInt()

            // The cast requires featuredExchangeableProduct to be present and to carry
            // ViewPager.LayoutParams; otherwise it throws.
            val layoutParams = exchangeProduct?.layoutParams as ViewPager.LayoutParams
            layoutParams.width = itemWidth
            layoutParams.height = itemHeight
            exchangeProduct?.layoutParams = layoutParams

            imProductCoverShadowOutline?.layoutParams?.width = outlineWidth
            imProductCoverShadowOutline?.layoutParams?.height = outlineHeight

            val marginLayoutParams =
                featuredExchangeableProductLayout?.layoutParams as ConstraintLayout.LayoutParams
            // The order matches the phone branch, so the last index wins over 0 for a one-item
            // list. Tablet margins are 15 at the list ends and 22 on the sides facing other pages.
            when (position) {
                productList.lastIndex -> {
                    marginLayoutParams.setMargins(22, 10, 15, 0)
                }
                0 -> {
                    marginLayoutParams.setMargins(15, 10, 22, 0)
                }
                else -> {
                    marginLayoutParams.setMargins(22, 10, 22, 0)
                }
            }
            featuredExchangeableProductLayout?.layoutParams = marginLayoutParams
        }
        exchangeProduct?.setBackgroundColor(Kite.color.get(R.color.black))
        // Screen readers announce the title, then the author after a period and a line break.
        exchangeProductView.contentDescription =
            productList[position].title + ".\n" + productList[position].author

        val product = productList[position]
        configureImageView(product, productCover, exchangeProductView)

        val availabilityString = Kite.string.get(R.string.product_exchange_availability)
        // The text is the availability label, a space, the expiry date from AppUtil and a closing
        // period.
        val productAvailabilityTemp = availabilityString + " " +
                AppUtil.getExpireDateFromExchangeableProduct(productList[position], false) + "."

        exchangeProductTitle?.text = productList[position].title
        // Locale.ROOT keeps the uppercasing independent of the device language's case rules.
        exchangeableProductButtonDescription?.text =
            Kite.string.get(R.string.exchange_product_button_title).uppercase(Locale.ROOT)
        exchangeProductAuthor?.text = productList[position].author
        exchangeProductTime?.text = productAvailabilityTemp
        exchangeProductTime?.setTextColor(Kite.color.get(R.color.white_translucent_2))

        exchangeProductDetails?.background =
            AppCompatResources.getDrawable(context, R.drawable.exchange_product_layout_background)

        if (listener != null) {
            // Each lambda reads productList[position] when tapped. The details area reports
            // onItemClick and the translucent bar reports onItemExchangeClick, and both pass the
            // whole page view.
            exchangeProductDetails?.setOnClickListener {
                listener?.onItemClick(
                    exchangeProductView, productList[position]
                )
            }

            exchangeProductButton?.setOnClickListener {
                listener?.onItemExchangeClick(
                    exchangeProductView, productList[position]
                )
            }
        }
        return exchangeProductView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * With banner_cols set to 2, each page takes half the pager width, so two pages show at once.
     */
    override fun getPageWidth(position: Int): Float =
        1f / Application.instance.resources.getInteger(R.integer.banner_cols)

    /**
     * Does nothing when the layout has no cover view. Otherwise it asks AppUtil for a cover URL
     * sized by the rectangular cover dimensions. It then enqueues an asynchronous Coil request
     * that rounds the corners by the rounded-corner dimension and shows the grey-tinted
     * placeholder both while loading and on failure. The method is open so subclasses can load
     * covers differently.
     */
    protected open fun configureImageView(
        product: Product,
        productCover: ImageView?,
        exchangeProductView: View
    ) {
        if (productCover != null) {
            val w = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
            val h = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
            val catalogId = product.catalogId
            val imageUrl = AppUtil.getImageUrlFromNameAndSize(
                catalogId,
                product.catalogType,
                product.coverImage,
                w,
                h
            )
            val radiusPixels = exchangeProductView.resources.getDimensionPixelOffset(
                R.dimen.product_cover_image_rounded_corner
            )
            val imageLoader = Coil.imageLoader(productCover.context)
            val request = ImageRequest.Builder(productCover.context)
                .data(imageUrl)
                .target(productCover)
                .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800)
                ).error(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                .transformations(RoundedCornersTransformation(radiusPixels.toFloat())).build()
            imageLoader.enqueue(request)
        }
    }

    private fun getLayoutForExchangeProductBannerLoadableImage() = R.layout.list_item_featured_exchangeable_product

    /**
     * Callbacks receive the page view and the product for that page.
     */
    interface ExchangeProductCarouselListener {
        fun onItemClick(exchangeProductView: View, product: Product)
        fun onItemExchangeClick(exchangeProductView: View, product: Product)
    }
}
