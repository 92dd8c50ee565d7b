/*
 * Supplies ViewPager pages that each show one featured banner image loaded through Coil, with a
 * spinner until the load ends. instantiateItem inflates a FrameLayout, adds it to the container
 * and returns that same view as the page key. isViewFromObject compares that key by identity, and
 * destroyItem removes it. Clicks on an image pass its banner to the optional listener, and null
 * banners are dropped.
 */
package br.com.brisatia.ubookapp.adapter

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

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

open class BannerPagerAdapter(private val featuredDataObjects: ArrayList<FeaturedDataBanner>?) : PagerAdapter() {
    /**
     * Theme color resource read once at construction; setProgressBarColor only changes pages
     * instantiated afterward, because the tint is applied in instantiateItem.
     */
    private var progressBarColor = Application.getInstance().appData.currentTheme.loadingAnimationColor

    var listener: BannerPagerAdapterListener? = null

    fun setProgressBarColor(progressBarColor: Int) {
        this.progressBarColor = progressBarColor
    }

    override fun getCount(): Int {
        // A null list yields zero pages, so the pager never calls instantiateItem and its non-null
        // assertions on the list are not reached.
        return featuredDataObjects?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(Application.getInstance())
        // Inflated without a parent and then added by hand, so the container holds the page before
        // it is returned as the key.
        val view = inflater.inflate(getLayoutForBannerLoadableImage(), null).let {
            val layout = it as FrameLayout
            container.addView(layout)
            layout
        }

        val imageView = view.findViewById<ImageView>(R.id.image).apply {
            contentDescription = featuredDataObjects!![position].product?.title

            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The list is read again at click time, using the position captured when the
                    // page was built.
                    onBannerItemClick(featuredDataObjects!![position])
                }
            })
        }

        val progressBar = view.findViewById<ProgressBar>(R.id.imageProgress).apply {
            contentDescription = Kite.string[R.string.accessibility_loading]
            // MULTIPLY tints the indeterminate spinner with the color that Kite resolves from the
            // stored resource.
            indeterminateDrawable.colorFilter = PorterDuffColorFilter(
                Kite.color[progressBarColor], PorterDuff.Mode.MULTIPLY
            )
        }

        val imageUrl = featuredDataObjects!![position].image

        imageView?.let { imageView ->
            val imageLoader = Coil.imageLoader(imageView.context)
            val request = ImageRequest.Builder(imageView.context).apply {
                data(imageUrl)
                target(imageView)
                error(R.drawable.ic_product_placeholder)
                listener(object : ImageRequest.Listener {
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) = with(imageView) {
                        visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }

                    // Error handling matches success, so the spinner always goes away; the image
                    // then shows the placeholder set on the request.
                    override fun onError(request: ImageRequest, result: ErrorResult) = with(imageView) {
                        visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }
                })
            }.build()
            imageLoader.enqueue(request)
        }

        return view
    }

    protected fun onBannerItemClick(banner: FeaturedDataBanner?) {
        if (banner == null) {
            return
        }

        listener?.onBannerPagerItemClick(banner)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getPageWidth(position: Int): Float {
        // Each page takes a fraction of the pager width; with banner_cols of 2 this returns 0.5,
        // so two banners fit side by side.
        return 1f / Application.getInstance().resources.getInteger(R.integer.banner_cols)
    }

    protected fun getDrawableForHighlightBannerImage(): Int {
        return R.drawable.touch_highlight
    }

    protected fun getLayoutForBannerLoadableImage(): Int {
        return R.layout.banner_loadable_image
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity holds because instantiateItem returns the inflated view itself as the page
        // object.
        return view === `object`
    }

    interface BannerPagerAdapterListener {
        fun onBannerPagerItemClick(banner: FeaturedDataBanner?)
    }
}
