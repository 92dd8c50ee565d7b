/*
 * Shows one news item from the fragment arguments: date, title, HTML body, optional author, header
 * image, channel icon and name, plus play, share and favorite controls. The item is read in
 * onGetArguments, bindAll looks up the views, and layoutAll fills them, wires the click handlers
 * and applies the font sizes and theme colours. newsItem must be set before layoutAll or
 * saveAudienceForNews runs, since both dereference it with !!. Font sizes, playback and favorite
 * toggling come from the parent NewsMainDetailsFragment. A "news-audience" event is stored and
 * sent when the view is created, and another when the item is shared.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.NewsChannelIcons
import br.com.brisatia.ubookapp.event.NewsFavoriteEvent
import br.com.brisatia.ubookapp.ui.activity.ImageViewerActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Event
import com.brisatia.domain.NewsChannel
import com.brisatia.domain.NewsItem
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.repository.EventRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.text.DateFormat
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsDetailsFragment : BaseFragment() {

    private var ivNews: ImageView? = null
    private var ivChannelIcon: ImageView? = null
    private var tvChannelTitle: TextView? = null
    private var tvDate: TextView? = null
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var tvAuthor: TextView? = null
    private var btPlay: Button? = null
    private var btShare: AppCompatImageButton? = null
    private var contentView: ConstraintLayout? = null
    private var cbFavorite: CheckBox? = null
    private var nestedScrollView: NestedScrollView? = null
    /**
     * Publicly readable but set only from the arguments bundle, so it stays null until
     * onGetArguments has run.
     */
    var newsItem: NewsItem? = null
        private set
    /**
     * Resolved in layoutAll from the item's newsChannelId; it may be null, and then the title is
     * cleared and the icon comes from getChannelIconRes(null).
     */
    private var channel: NewsChannel? = null

    companion object {

        private const val NEWS_ITEM_PARAM = "NEWS_ITEM_PARAM"

        @JvmStatic
        fun newInstance(newsItem: NewsItem): NewsDetailsFragment {
            val fragment = NewsDetailsFragment()

            NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)

            val args = Bundle()
            args.putParcelable(NEWS_ITEM_PARAM, newsItem)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Records the text audience event once per view creation; newsItem must already be read from
     * the arguments here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        saveAudienceForNews()
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // getParcelable returns null if the key is missing, which makes the later !! dereferences
        // throw.
        newsItem = arguments.getParcelable(NEWS_ITEM_PARAM)
    }

    override fun createAll(view: View) {
        super.createAll(view)
        UIUtil.setStatusBarConfiguration(activity, view, true)
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_news_details
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    override fun getToolbarIconColor(): Int {
        return R.color.white
    }

    override fun getToolbarTextColor(): Int {
        return R.color.white
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun getBackButtonIcon(): Int {
        return R.drawable.ic_close_generic
    }

    override fun bindAll(view: View) {
        ivNews = view.findViewById(R.id.ivNews)
        ivChannelIcon = view.findViewById(R.id.ivChannelIcon)
        tvChannelTitle = view.findViewById(R.id.tvChannelTitle)
        btPlay = view.findViewById(R.id.btPlay)
        tvDate = view.findViewById(R.id.tvDate)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvContent = view.findViewById(R.id.tvContent)
        tvAuthor = view.findViewById(R.id.tvAuthor)
        btShare = view.findViewById(R.id.btShare)
        contentView = view.findViewById(R.id.contentView)
        cbFavorite = view.findViewById(R.id.cbFavorite)
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
    }

    override fun layoutAll(view: View) {
        // Long date with short time in the device's default locale, so the text shown varies with
        // the user's language settings.
        val sdf = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
        val date: String = sdf.format(newsItem!!.newsUpdatedAt)
        tvDate?.text = date
        tvTitle?.text = newsItem!!.title
        // The flagged overload exists only from API 24; older devices use the single-argument form
        // with the same legacy parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent?.text = Html.fromHtml(newsItem?.content, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvContent?.text = Html.fromHtml(newsItem?.content)
        }


        val authorDescription = newsItem!!.authorDescription
        // A null or empty author hides the view; the non-empty branch only sets the text and
        // leaves visibility as the layout defines it.
        if (null == authorDescription || authorDescription.isEmpty()) {
            tvAuthor!!.visibility = View.GONE
        } else {
            tvAuthor!!.text = authorDescription
        }

        // The requested width from the dimension resource is passed into the URL, so the image is
        // fetched at the size it is shown.
        if (newsItem!!.imageFilename.orEmpty().isNotEmpty()) {
            val requestWidth = Kite.dimension.get(R.dimen.news_image_width).toInt()
            ivNews?.let { imageView ->
                val url = AppUtil.getNewsImageUrl(newsItem!!.newsItemId, newsItem!!.imageFilename, requestWidth)
                val loader: ImageLoader = Coil.imageLoader(imageView.context)
                val request = ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .placeholder(R.drawable.news_placeholder)
                    .build()
                // Loading is asynchronous: the placeholder stays in the ImageView until Coil
                // delivers the image.
                loader.enqueue(request)
            }
        }

        channel = NewsChannelRepository.findByNewsChannelId(newsItem!!.newsChannelId)
        val channelIconRes = NewsChannelIcons.getChannelIconRes(channel?.icon)
        ivChannelIcon?.setImageResource(channelIconRes)
        tvChannelTitle?.text = channel?.name

        // Without an audio URL the button is hidden, but the click listener below is still
        // attached.
        if (newsItem!!.audioUrl.orEmpty().isEmpty()) {
            btPlay?.visibility = View.GONE
        }
        // The parent is cast with as, so a parent of another type throws ClassCastException, while
        // a missing parent makes the tap do nothing.
        btPlay?.setOnClickListener {
            newsItem?.let {
                (parentFragment as NewsMainDetailsFragment?)?.listenNews(it)
            }

        }

        // A null item falls back to id 0 for the lookup.
        val alreadyFavorite =
            MyNewsItemRepository.hasByNewsItemId(newsItem?.newsItemId ?: 0L)
        cbFavorite?.isChecked = alreadyFavorite
        // CompoundButton flips isChecked before calling the listener, so the colour chosen below
        // matches the new state: checked uses the channel title icon colour, unchecked the item
        // button colour, as in setupTheme.
        cbFavorite?.setOnClickListener {
            (parentFragment as NewsMainDetailsFragment?)?.setFavorite()

            cbFavorite?.let {
                if (it.isChecked) {
                    UIUtil.setCompoundButtonStateColor(it,Application.instance.appData.currentTheme.newsDetailChannelTitleIconColor)
                } else {
                    UIUtil.setCompoundButtonStateColor(it,Application.instance.appData.currentTheme.newsItemButtonColor)
                }
            }
        }

        // The event is inserted locally to get its id, sent to the broker and then marked done,
        // all on an IO coroutine; the share sheet opens at once without waiting for it.
        btShare?.setOnClickListener {
            launch(Dispatchers.IO) {
                val userId: String = getCurrentUserId()
                var newsAudienceEvent: Event =
                    EventFactory.newsAudienceWithData(userId, NewsAudienceType.SHARED)
                newsAudienceEvent = EventHelper.changeId(newsAudienceEvent, EventRepository.insert(newsAudienceEvent))
                val client = ClientFactory.build()
                client.notifyAboutSharedNewsEvent(getBrokerHost(), newsAudienceEvent)
                EventHelper.setEventProcessingAsDone(newsAudienceEvent)
            }
            // Runs on the main thread right after the coroutine is launched, not after it
            // finishes.
            Utils.shareNews(it.context, newsItem!!.newsItemId)
        }

        // Rebuilds the same sized URL used for the header, so the viewer opens the image already
        // fetched there.
        ivNews?.setOnClickListener {
            newsItem?.let {
                val requestWidth = Kite.dimension.get(R.dimen.news_image_width).toInt()
                val url = AppUtil.getNewsImageUrl(it.newsItemId, it.imageFilename, requestWidth)
                val intent = ImageViewerActivity.newIntent(context, url)
                startActivity(intent)
            }
        }

        // Both the content container and the scroll view get the theme background, so no uncovered
        // area shows through.
        contentView?.setBackgroundColor(Kite.color.get(currentTheme.newsDetailBackgroundColor))
        nestedScrollView?.setBackgroundColor(Kite.color.get(currentTheme.newsDetailBackgroundColor))

        // Remove the image header if there is no image
        if (newsItem!!.imageFilename.isEmpty()) {
            // No image: the header image is hidden and the content is pushed down by padding
            // instead.
            lockAppBar()
        }
        // Font sizes come from the parent, colours from the current theme.
        setupFontSizes()
        setupTheme()
    }

    private fun setupTheme() {

        tvDate?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.newsDetailDateTextColor).toInt())
        tvTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.newsDetailTitleTextColor).toInt())
        tvContent?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.newsDetailContentTextColor).toInt())
        tvAuthor?.setTextColor(Kite.color.get(currentTheme.newsDetailAuthorTextColor).toInt())
        ivChannelIcon?.setColorFilter(Kite.color.get(currentTheme.newsDetailChannelTitleIconColor).toInt())
        tvChannelTitle?.setTextColor(Kite.color.get(currentTheme.newsDetailChannelTitleTextColor).toInt())
        btPlay?.background?.setColorFilter(Kite.color.get(currentTheme.newsDetailPlayButtonBackgroundColor).toInt(), PorterDuff.Mode.SRC_IN)
        btPlay?.setTextColor(Kite.color.get(currentTheme.newsDetailPlayButtonTextColor).toInt())
        btShare?.setColorFilter(Kite.color.get(currentTheme.newsDetailButtonColor).toInt())


        // Uses the checked state that layoutAll just loaded from MyNewsItemRepository, so the
        // initial colour matches the stored favorite.
        cbFavorite?.let {
            if (it.isChecked) {
                UIUtil.setCompoundButtonStateColor(it,Application.instance.appData.currentTheme.newsDetailChannelTitleIconColor)
            } else {
                UIUtil.setCompoundButtonStateColor(it,Application.instance.appData.currentTheme.newsItemButtonColor)
            }
        }
    }


    /**
     * Reapplies the parent's font sizes each time the page becomes visible, so size changes made
     * while it was off screen take effect.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        setupFontSizes()
    }

    /**
     * Does nothing when there is no parent; each size goes through toInt, so any fractional part
     * is dropped before being set as sp.
     */
    fun setupFontSizes() {
        (parentFragment as NewsMainDetailsFragment?)?.let {
            tvContent?.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.contentFontSize.toInt().toFloat())
            tvTitle?.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.titleFontSize.toInt().toFloat())
            tvAuthor?.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.detailFontSize.toInt().toFloat())
            tvDate?.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.detailFontSize.toInt().toFloat())
        }
    }

    /**
     * The event carries the customer token, item id, audience type "text" and current time in
     * seconds; it is inserted first so it has a local id before the IO coroutine sends it.
     */
    private fun saveAudienceForNews() {
        Logger.i("[NewsDetailsFragment : saveAudienceForNews]")

        val eventData: HashMap<String, String> = HashMap()
        eventData["token"] = CustomerHelper.getToken()
        eventData["news-item-id"] = newsItem!!.newsItemId.toString()
        eventData["news-audience-type"] = "text"
        eventData["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()

        var event: Event = EventHelper.createWithData("news-audience", eventData)

        val id: Long = EventRepository.insert(event)
        event = EventHelper.changeId(event, id)

        launch(Dispatchers.IO) {
            API.sendAudienceNewsAsync(event)
        }
    }

    /**
     * Returns early when detached, because requireActivity below would throw without an activity.
     */
    private fun lockAppBar() {
        if (activity == null) {
            return
        }


        contentView?.let { v ->
            val paddingLeft = v.paddingLeft
            // Only the top padding is replaced, by the dp_98 dimension; left, right and bottom
            // keep their current values.
            val paddingTop =
                requireActivity().resources.getDimension(R.dimen.dp_98).toInt()
            val paddingRight = v.paddingRight
            val paddingBottom = v.paddingBottom
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }

        ivNews?.visibility = View.GONE
    }

    /**
     * Delivered on the main thread because the handler changes checkbox state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChangeFeaturedTab(event: NewsFavoriteEvent) {
        // The pressed highlight is cleared and the checked state set from the event, so the box
        // shows the favorite state reported on the bus rather than the last local tap.
        cbFavorite?.isPressed = false
        cbFavorite?.isChecked = event.isFavorite
    }

    /**
     * Reads the checkbox directly, so it throws if called before bindAll has found the view.
     */
    val isFavoriteChecked: Boolean
        get() = cbFavorite!!.isChecked


}
