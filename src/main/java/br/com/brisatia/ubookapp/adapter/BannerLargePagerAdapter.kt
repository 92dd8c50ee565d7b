/*
 * Supplies ViewPager pages, each a newly inflated frame holding a banner image and a loading
 * spinner. instantiateItem adds the frame to the container and returns that same frame as the page
 * key, which isViewFromObject compares by identity and destroyItem removes. The image loads
 * through Coil, and success or error both hide the spinner. Each page takes a share of the pager
 * width set by banner_cols, so several banners show side by side when that value is above one.
 */
package br.com.brisatia.ubookapp.adapter

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.viewpager.widget.PagerAdapter
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.cioccarellia.kite.Kite
import com.brisatia.domain.FeaturedDataBanner

open class BannerLargePagerAdapter(private val featuredDataObjects: ArrayList<FeaturedDataBanner>?) :
    PagerAdapter() {
    interface BannerPagerAdapterListener {
        fun onBannerPagerItemClick(banner: FeaturedDataBanner)
    }

    var listener: BannerPagerAdapterListener? = null
    /**
     * A theme color resource, read once when the adapter is built, that tints the spinner.
     */
    var progressBarColor = Application.instance.appData.currentTheme.loadingAnimationColor

    override fun getCount(): Int {
        // A null list yields zero pages, so the pager never asks for a position then.
        return featuredDataObjects?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(Application.instance)

        // Inflated without a parent and attached by hand on the next line.
        @SuppressLint("InflateParams") val imageLayout =
            inflater.inflate(
                layoutForBannerLoadableImage,
                null
            ) as FrameLayout
        container.addView(imageLayout)
        val imageView = imageLayout.findViewById<ImageView>(R.id.image)
        // The non-null assertion holds because getCount is zero for a null list.
        imageView.contentDescription = featuredDataObjects!![position].product.title
        imageView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onBannerItemClick(featuredDataObjects[position])
            }
        })
        val progressBar = imageLayout.findViewById<ProgressBar>(R.id.imageProgress)
        progressBar.contentDescription = Kite.string.get(R.string.accessibility_loading)
        // MULTIPLY mode tints the indeterminate drawable with the theme color.
        progressBar
            .indeterminateDrawable
            .setColorFilter(
                PorterDuffColorFilter(
                    Kite.color.get(progressBarColor),
                    PorterDuff.Mode.MULTIPLY
                )
            )
        val pictureUrl = featuredDataObjects[position].image
        imageView?.let { image ->
            Coil.imageLoader(image.context).enqueue(
                ImageRequest.Builder(image.context)
                    .data(pictureUrl)
                    .target(image)
                    .error(R.drawable.ic_product_placeholder)
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {}
                        // On error Coil shows the product placeholder, so the image view is
                        // revealed in both outcomes.
                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            imageView.visibility = View.VISIBLE
                            progressBar.visibility = View.GONE
                        }

                        // Start and cancel leave the visibility of the image and spinner
                        // unchanged.
                        override fun onCancel(request: ImageRequest) {}
                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            imageView.visibility = View.VISIBLE
                            progressBar.visibility = View.GONE
                        }
                    })
                    .build()
            )
        }

        return imageLayout
    }

    /**
     * Null banners are dropped, and clicks with no listener set do nothing.
     */
    protected fun onBannerItemClick(banner: FeaturedDataBanner?) {
        if (banner == null) return
        if (listener != null)
            listener!!.onBannerPagerItemClick(banner)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the frame that instantiateItem returned for this position.
        container.removeView(`object` as View)
    }

    override fun getPageWidth(position: Int): Float {
        // E.g. banner_cols 2 gives 0.5, so two pages fill the pager width.
        return 1f / Application.instance.resources.getInteger(R.integer.banner_cols)
    }

    private val layoutForBannerLoadableImage: Int
        get() = R.layout.banner_large_loadable_image

    @get:DrawableRes
    protected val drawableForHighlightBannerImage: Int
        protected get() = R.drawable.touch_highlight
}
