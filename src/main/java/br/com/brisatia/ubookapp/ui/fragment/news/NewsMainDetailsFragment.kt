/*
 * Pages through a list of news items with a ViewPager2, one NewsDetailsFragment per item, and runs
 * the settings dialog's actions on whichever item is on screen. The arguments from newInstance
 * fill newsAround and the start id, then layoutAll builds the pager, jumps to that id and may
 * start playback once. currentNewsItem is derived from the pager position, and it is the item
 * every action works on. pages lists the child page fragments alive at that moment, so setFavorite
 * and changeFontSize can reach them. Favourite changes go back to the pages as NewsFavoriteEvent
 * posts on EventBus.
 */
package br.com.brisatia.ubookapp.ui.fragment.news

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.dialog.DialogDownloader
import br.com.brisatia.ubookapp.dialog.NewsSettingsDialogFragment
import br.com.brisatia.ubookapp.event.NewsFavoriteEvent
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The news reader: one NewsDetailsFragment page per news item of the list it was opened from,
 * starting at the tapped one; the toolbar's settings button opens NewsSettingsDialogFragment
 * (favourite, follow the channel, download the audio, brightness, font sizes).
 */
class NewsMainDetailsFragment : BaseFragment() {

    /**
     * The items the pager shows, in order. After onGetArguments it is never null: a missing
     * argument gives an empty list.
     */
    private var newsAround: ArrayList<NewsItem> = arrayListOf()
    /**
     * Only used to pick the start page in layoutAll.
     */
    private var newsItemId: Long = 0
    private var fromSearch = false
    /**
     * Cleared once playback has started, both here and in the arguments.
     */
    private var autoPlay = false
    private var refAction: ReferenceAction? = null

    private var viewPager: ViewPager2? = null
    private var btSettings: ImageButton? = null

    // Font sizes (sp) of the pages' texts, changed from the settings dialog and kept in the settings
    var contentFontSize = SharedDataHelper.getNewsDetailsFontSize()
        /**
         * changeFontSize is the only writer and clamps the value to 12..28. The value read from
         * the settings at creation is taken as stored.
         */
        private set
    /**
     * Derived on every read, never stored. With contentFontSize 16, the title is 22 and the detail
     * text 12. Over the 12..28 range, titles run 18..34.
     */
    val titleFontSize: Float
        get() = contentFontSize + 6
    /**
     * At the minimum contentFontSize of 12, this is 8.
     */
    val detailFontSize: Float
        get() = contentFontSize - 4

    /**
     * The starting value handed to the settings dialog. The window itself changes only when
     * onBrightnessChange runs, which also updates this value for the next opening.
     */
    private var brightness = 50

    override fun getFragmentLayout(): Int = R.layout.fragment_news_main_details

    override fun getBackButtonIcon(): Int = R.drawable.ic_close_generic

    /**
     * fromSearch only changes the analytics screen type. That type also feeds refScreen, which
     * goes with playback and downloads.
     */
    override fun getScreenTypeForAnalytics(): String = if (fromSearch) "news-search" else "news-details"

    override fun getScreenNameForAnalytics(): String = "Notícia"

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        // A missing list becomes empty. getItemCount is then 0 and currentNewsItem is null.
        newsAround = BundleCompat.getParcelableArrayList(arguments, NEWS_AROUND, NewsItem::class.java) ?: arrayListOf()
        newsItemId = arguments.getLong(NEWS_ITEM_ID)
        fromSearch = arguments.getBoolean(FROM_SEARCH)
        autoPlay = arguments.getBoolean(AUTO_PLAY)
        refAction = BundleCompat.getParcelable(arguments, REF_ACTION, ReferenceAction::class.java)
    }

    override fun bindAll(view: View) {
        viewPager = view.findViewById(R.id.viewPager)
        btSettings = view.findViewById(R.id.btSettings)
    }

    override fun layoutAll(view: View) {
        setupToolbar("")
        showToolbarBackButton(true)
        viewPager?.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = newsAround.size
            override fun createFragment(position: Int): Fragment = NewsDetailsFragment.newInstance(newsAround[position])
        }
        // Opens on the tapped item without animation. If its id is not in the list, indexOfFirst
        // gives -1 and coerceAtLeast turns it into page 0.
        viewPager?.setCurrentItem(newsAround.indexOfFirst { it.newsItemId == newsItemId }.coerceAtLeast(0), false)
        // The favourite box of the page coming on screen shows the item's state in the list
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The favourite state is read from MyNewsItemRepository at each page change, not
                // kept per page here.
                EventBus.getDefault().post(NewsFavoriteEvent(MyNewsItemRepository.hasByNewsItemId(newsAround[position].newsItemId)))
            }
        })
        btSettings?.setOnClickListener { showSettings() }
        // Opened to be heard (autoPlay), where the settings' "autoplay only on Wi-Fi" allows it: the item
        // starts playing once, not again on a recreation
        if (Utils.canAutoPlay(autoPlay)) {
            // The stored argument is cleared as well as the field, because onGetArguments fills
            // autoPlay from the arguments.
            autoPlay = false
            arguments?.putBoolean(AUTO_PLAY, false)
            // setCurrentItem has already run, so this is the start page's item.
            currentNewsItem?.let { listenNews(it) }
        }
    }

    /**
     * Null while the pager is unbound (position -1 gives no item) or the list is empty.
     */
    private val currentNewsItem: NewsItem?
        get() = newsAround.getOrNull(viewPager?.currentItem ?: -1)

    /**
     * Only the pages FragmentStateAdapter currently keeps alive, not one per item. setFavorite and
     * changeFontSize act on these alone.
     */
    private val pages: List<NewsDetailsFragment>
        get() = childFragmentManager.fragments.filterIsInstance<NewsDetailsFragment>()

    /**
     * Built afresh at each read, so it follows fromSearch.
     */
    private val refScreen: ReferenceScreen
        get() = ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())

    /**
     * Plays a page's news item (its play button) and opens the player.
     */
    fun listenNews(newsItem: NewsItem) {
        // refAction and refScreen go along with the playback request.
        AppUtil.playNewsItem(requireContext(), newsItem, refAction, refScreen)
    }

    /**
     * The favourite box of the page on screen was tapped: the item goes into or out of the list.
     */
    fun setFavorite() {
        // Matches the live page by item id rather than by pager position. It returns without
        // saving when that page is not alive or has no item.
        val page = pages.firstOrNull { it.newsItem?.newsItemId == currentNewsItem?.newsItemId } ?: return
        // The page's checkbox state is taken as the wanted state, so the stored value follows the
        // box.
        saveFavorite(page.newsItem ?: return, page.isFavoriteChecked)
    }

    private fun saveFavorite(newsItem: NewsItem, favorite: Boolean) {
        // The event is posted after the save and reads the repository again, so the boxes show
        // what was stored rather than what was asked.
        launch {
            saveNewsFavorite(context, newsItem, favorite)
            EventBus.getDefault().post(NewsFavoriteEvent(MyNewsItemRepository.hasByNewsItemId(newsItem.newsItemId)))
        }
    }

    private fun showSettings() {
        // With an empty list there is nothing to configure and no dialog opens.
        val newsItem = currentNewsItem ?: return
        // The channel is read once. The listener below keeps acting on this channel and newsItem
        // even if the pager moves while the dialog is open.
        val channel = NewsChannelRepository.findByNewsChannelId(newsItem.newsChannelId)
        // The last two flags are false for an item with no audioUrl and for a channel whose id is
        // 0.
        val dialog = NewsSettingsDialogFragment.newInstance(
            channel.following,
            MyNewsItemRepository.hasByNewsItemId(newsItem.newsItemId),
            brightness,
            channel.name,
            MyNewsItemRepository.findByNewsItemId(newsItem.newsItemId).downloaded,
            !newsItem.audioUrl.isNullOrEmpty(),
            channel.newsChannelId != 0L
        )
        dialog.setListerner(object : NewsSettingsDialogFragment.DialogListener {
            override fun onFavorite(isFavorite: Boolean) = saveFavorite(newsItem, isFavorite)

            override fun onFollow(isFollowing: Boolean) {
                // Written on Dispatchers.IO, without waiting for the result.
                launch(Dispatchers.IO) { NewsChannelRepository.setFollowingByNewsChannelId(channel.newsChannelId, isFollowing) }
            }

            override fun onDownload(dialogDownloader: DialogDownloader) = downloadNews(newsItem, dialogDownloader)

            override fun onBrightnessChange(value: Int) {
                brightness = value
                // screenBrightness takes 0..1, so value / 100f maps 50 to 0.5. The attributes are
                // assigned back to the window so it applies the change, and nothing happens while
                // no activity is attached.
                activity?.window?.let { window ->
                    window.attributes = window.attributes.apply { screenBrightness = value / 100f }
                }
            }

            override fun onFontSizeDecrease() = changeFontSize(-FONT_SIZE_STEP)

            override fun onFontSizeIncrease() = changeFontSize(FONT_SIZE_STEP)
        })
        // Shown in the child fragment manager, tagged with the dialog class name.
        dialog.show(childFragmentManager, NewsSettingsDialogFragment::class.java.simpleName)
    }

    /**
     * The settings dialog's download of the item's audio: queued, the dialog is told (and puts the
     * item into the list); refused, it is told too.
     */
    private fun downloadNews(newsItem: NewsItem, dialogDownloader: DialogDownloader) {
        DownloadSystemService.downloadNewsItem(requireContext(), newsItem, 0, refAction, refScreen, object : DownloadSystemServiceDownloadListener {
            override fun onSuccess() = dialogDownloader.notifyDownloadFinish(true)

            override fun onError() = dialogDownloader.notifyDownloadFinish(false)
        })
    }

    private fun changeFontSize(step: Float) {
        // For example, 26 + 2 gives 28. 28 + 2 gives 30, which is clamped to 28. 12 - 2 gives 10,
        // which is clamped to 12.
        contentFontSize = (contentFontSize + step).coerceIn(MIN_CONTENT_FONT_SIZE, MAX_CONTENT_FONT_SIZE)
        // Stored before the pages refresh, so the size is kept for later screens.
        SharedDataHelper.setNewsDetailsFontSize(contentFontSize)
        // Only the live pages are told to reapply their sizes.
        pages.forEach { it.setupFontSizes() }
    }

    companion object {
        private const val NEWS_AROUND = "NEWS_AROUND"
        private const val NEWS_ITEM_ID = "NEWS_ITEM_ID"
        private const val FROM_SEARCH = "FROM_SEARCH"
        private const val AUTO_PLAY = "AUTO_PLAY"
        private const val REF_ACTION = "REF_ACTION"

        /**
         * With FONT_SIZE_STEP 2, these bounds allow nine sizes: 12, 14, …, 28.
         */
        private const val MIN_CONTENT_FONT_SIZE = 12f
        private const val MAX_CONTENT_FONT_SIZE = 28f
        private const val FONT_SIZE_STEP = 2f

        fun newInstance(newsAround: ArrayList<NewsItem>, newsItem: NewsItem, fromSearch: Boolean, autoPlay: Boolean, refAction: ReferenceAction?): NewsMainDetailsFragment {
            val fragment = NewsMainDetailsFragment()
            val args = Bundle()
            // An empty list is replaced by one holding just the opened item, so the pager always
            // has at least one page.
            args.putParcelableArrayList(NEWS_AROUND, if (newsAround.isEmpty()) arrayListOf(newsItem) else newsAround)
            // The item is passed by id, and layoutAll finds its page in the list.
            args.putLong(NEWS_ITEM_ID, newsItem.newsItemId)
            args.putBoolean(FROM_SEARCH, fromSearch)
            args.putBoolean(AUTO_PLAY, autoPlay)
            args.putParcelable(REF_ACTION, refAction)
            fragment.arguments = args
            return fragment
        }
    }
}
