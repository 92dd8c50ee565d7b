/*
 * Opens a downloaded EPUB with Readium 2 and shows it in a child EpubNavigatorFragment, while
 * keeping the reader's place, bookmarks, theme, font size and screen brightness in step with it.
 * createAll parses the file, flattens the contents tree into chapters, picks a free port for the
 * local publication server, reads the position list and builds tables of single and paired
 * resource URLs, loads bookmarks and the saved pause, then launches loadPublication.
 * loadPublication opens the file with the Streamer, starts the server, registers the publication
 * and commits the navigator fragment at the recorded page. A collector on the navigator's
 * currentLocator flow then refreshes the page index, bookmark sticker, pause and theme. Listener
 * callbacks from the option bars and dialogs hand their work to coroutines, with repository and
 * service calls on Dispatchers.IO and view changes on Dispatchers.Main.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.commitNow
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.ReaderBookmarkListDialog
import br.com.brisatia.ubookapp.dialog.ReaderChapterListDialog
import br.com.brisatia.ubookapp.dialog.ReaderSettingsDialog
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.TypeUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.gson.Gson
import com.brisatia.domain.Download
import com.brisatia.domain.EbookChapter
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.URI
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.readium.r2.navigator.IR2Activity
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.pager.R2EpubPageFragment
import org.readium.r2.navigator.pager.R2PagerAdapter
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.isRestricted
import org.readium.r2.shared.publication.services.positions
import org.readium.r2.shared.publication.services.protectionError
import org.readium.r2.streamer.Streamer
import org.readium.r2.streamer.parser.epub.EpubParser
import org.readium.r2.streamer.server.Server

/**
 * Implements IR2Activity and EpubNavigatorFragment.Listener so Readium can read the publication
 * fields and report taps back here, and is itself a CoroutineScope, so every bare launch below
 * runs in that scope.
 */
class ReaderReadium2Fragment : ReaderBaseFragment(), IR2Activity, CoroutineScope,
    ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener,
    ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener,
    ReaderBookmarkListDialog.ReaderBookmarkListDialogListener,
    ReaderChapterListDialog.ReaderChapterListDialogListener,
    ReaderSettingsDialog.ReaderSettingsDialogListener,
    EpubNavigatorFragment.Listener {

    /**
     * Readium 2
     */
    override lateinit var preferences: SharedPreferences
    /**
     * Built in createAll on localPort; started by startServer from onStart and loadPublication,
     * and stopped by stopServer from onDestroy.
     */
    private lateinit var server: Server
    /**
     * Created in createAll and used only by loadPublication to open the EPUB file as a FileAsset.
     */
    private lateinit var streamer: Streamer

    override lateinit var publicationPath: String
    override lateinit var publicationFileName: String
    override lateinit var publication: Publication
    override lateinit var publicationIdentifier: String
    /**
     * Delegates to navigatorFragment, which is lateinit, so reading this before loadPublication
     * has committed the navigator throws UninitializedPropertyAccessException.
     */
    override val resourcePager: R2ViewPager
        get() = navigatorFragment.resourcePager

    /**
     * Unchecked cast of the pager's adapter; any adapter that is not an R2PagerAdapter raises
     * ClassCastException on access.
     */
    val adapter: R2PagerAdapter
        get() = resourcePager.adapter as R2PagerAdapter


    /**
     * Stays 0 until createAll asks the system for a free port; the Server and the resource URLs
     * are both built from this value.
     */
    private var localPort: Int = 0
    private var baseUrl: URL? = null
    /**
     * navigator and navigatorFragment hold the same child fragment object, assigned together in
     * loadPublication; navigator is used for the locator flow, navigatorFragment for its pager and
     * lifecycle.
     */
    internal lateinit var navigatorFragment: EpubNavigatorFragment
    internal lateinit var navigator: Navigator

    // Data
    internal var tableOfContents: List<Pair<Int, Link>>? = null
    /**
     * Reading order flattened depth-first; each Pair holds the nesting depth (0 for top level) and
     * the link.
     */
    private var readingOrder: List<Pair<Int, Link>>? = null
    private var title: String? = null
    /**
     * Filled once in createAll from publication.positions(); loadPublication indexes it with
     * recordedPage to pick the starting locator.
     */
    internal lateinit var positions: List<Locator>
    /**
     * Zero-based page index, always the locator's one-based position minus 1; bookmarks and pause
     * data store this same zero-based value.
     */
    internal var currentPageIndex: Int = 0
    private var userHasPausedBefore: Boolean = false
    /**
     * One-based page to reopen at; 0 means none, which makes loadPublication start at
     * positions[0].
     */
    internal var recordedPage: Int = 0
    internal var pauseLocator: Locator? = null

    private var sbBrightness: SeekBar? = null

    internal var scrollRef: Boolean = false
    private var tvCurrentPage: TextView? = null
    internal var isSeekBarVisible: Boolean = false
    /**
     * One entry per reading-order item: its index in the reading order and its full URL.
     */
    internal lateinit var resourcesSingle: ArrayList<Pair<Int, String>>
    /**
     * Two-page spreads as (spread index, left URL, right URL). For a reading order A, B, C, D, E
     * the loop yields (0, "", A), (1, B, C), (2, D, E): the first item stands alone and later
     * items pair up.
     */
    internal lateinit var resourcesDouble: ArrayList<Triple<Int, String, String>>

    /**
     * Href of the current locator, compared with each bookmark's epub-href in
     * updateBookmarkOnCurrentPage.
     */
    internal var currentHREF: String = ""
    private var isServerStarted = false

    /**
     * Index 0, 1 and 2 of backgroundsColors and textColors belong to THEME_1, THEME_2 and THEME_3
     * in setCurrentPageColorIndicator and getReaderCurrentPageColor, so the two lists must keep
     * the same order and length.
     */
    internal val backgroundsColors = mutableListOf("#ffffff", "#F9F0D8", "#000000")
    internal val textColors = mutableListOf("#000000", "#56472F", "#AAAAAA")
    internal val appearanceValues = listOf<String>(
        "readium-default-on",
        "readium-sepia-on",
        "readium-night-on"
    )
    internal var columnCount: Int = 1
    internal var currentProgress = 0f
    /**
     * Gate for addChangePagerListener: while true the next call attaches one locator collector and
     * clears it, so repeated scroll events do not stack collectors; onConfigurationChanged sets it
     * back to true for the rebuilt navigator.
     */
    internal var initialized = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * The steps below depend on order: publication must be parsed before the contents lists, the
     * port before the Server, and positions before loadPublication is launched at the end.
     */
    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setActivityAsFullScreen(activity)
        tvCurrentPage = view.findViewById(R.id.tvCurrentPage)

        // Blanks the page label and shows the add-bookmark button until the first locator arrives.
        clearCurrentPage()
        showBookmarkSticker(false)

        // loadPublication recomputes this same path from catalogId and previewMode when it opens
        // the file through the Streamer.
        publicationPath = EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, previewMode)
        publicationFileName = FileHelper.getFilename(publicationPath)

        val parser = EpubParser()
        // If parse returns null, the !! on the next line throws a NullPointerException.
        val pub = parser.parse(publicationPath, product.title)
        publication = pub!!.publication

        // tableOfContents must be assigned before getChapterListFromTableOfContent, which reads
        // that field.
        tableOfContents = getTableOfContents()
        readingOrder = getReadingOrder()
        chapterList = getChapterListFromTableOfContent()

        streamer = Streamer(this@ReaderReadium2Fragment.requireContext())
        // ServerSocket(0) binds to any free port; inside run, localPort resolves to the socket's
        // own property rather than the field, and the socket is closed so the Server can bind that
        // port.
        localPort = ServerSocket(0)
            .run {
                localPort.also { close() }
            }

        server = Server(localPort, Application.getInstance())

        // runBlocking blocks the calling thread until every position is computed, so positions is
        // ready before loadPublication reads it.
        positions = runBlocking {
            publication.positions()
        }

        // Falls back to the title when the metadata has no identifier.
        publicationIdentifier = publication.metadata.identifier ?: publication.metadata.title
        resourcesSingle = arrayListOf()
        resourcesDouble = arrayListOf()

        var idx = 0
        var lastIdx = 0
        var lookAhead = ""

        publication.readingOrder.withIndex()

        for (resource in publication.readingOrder) {

            val hrefComplete = if (URI(publicationPath).isAbsolute) {
                if (URI(resource.href).isAbsolute) resource.href else getAbsolute(resource.href, publicationPath)
            } else {
                Publication.localBaseUrlOf(publicationFileName, localPort).replace(
                    ((Publication.localBaseUrlOf(
                        publicationFileName,
                        localPort
                    )).split("$localPort/"))[1], ""
                ) + publicationFileName + resource.href
            }

            resourcesSingle.add(
                Pair(idx, hrefComplete)
            )
            // The first item always opens spread 0 with an empty left page; after that an odd idx
            // is held in lookAhead and the following even idx completes the pair with it.
            if (lastIdx == 0) {
                resourcesDouble.add(Triple(lastIdx++, "", hrefComplete))
                lookAhead = ""
            }
            else {
                if (idx % 2 == 0) {
                    resourcesDouble.add(Triple(lastIdx++, lookAhead, hrefComplete))
                } else {
                    lookAhead = hrefComplete
                }
            }
            idx += 1
        }

        // Supplies the preferences property that IR2Activity requires, stored in a private file of
        // that name.
        preferences =
            this@ReaderReadium2Fragment.requireContext().getSharedPreferences(
                "org.readium.r2.settings",
                Context.MODE_PRIVATE
            )


        // Configure Brightness SeekBar
        sbBrightness = view.findViewById(R.id.sbBrightness)
        // Tints the track and thumb white; SRC_ATOP keeps the track's own alpha, while SRC_IN
        // draws the thumb's shape in white.
        sbBrightness?.progressDrawable?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(R.color.white), PorterDuff.Mode.SRC_ATOP)
        sbBrightness?.thumb?.colorFilter =
            PorterDuffColorFilter(Kite.color.get(R.color.white), PorterDuff.Mode.SRC_IN)

        // Bookmarks are loaded before the first locator arrives so updateBookmarkOnCurrentPage has
        // a list to check.
        bookmarkList = loadBookmarkList(product)
        // loadPause returns at once; its repository read runs on Dispatchers.IO and its result is
        // applied on the main thread.
        loadPause()

        initialBrightness()

        // Launched last because loadPublication reads publication, positions, streamer and server,
        // all of which are set above.
        launch {
            loadPublication()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isAdded is checked because the coroutine can run after the fragment has been detached;
        // the reader options start hidden.
        launch(Dispatchers.Main) {
            if (isAdded) {
                showReaderOptions(context, false, false)
            }
        }
    }

    /**
     * savePause and loadPause only launch coroutines and are not awaited, while loadPublication
     * suspends until the new navigator is committed, so the page listener is attached to the new
     * pager. initialized is then reset so the next scroll event attaches a fresh locator
     * collector.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        launch {
            savePause()
            loadPause()
            loadPublication()
            addChangeChapterListener()
            initialized = true
        }
    }

    /**
     * Every scroll state change calls addChangePagerListener, which does work only while
     * initialized is true, so in practice just the first change after setup counts.
     */
    private fun addChangeChapterListener() {
        val changePageListener: ViewPager.OnPageChangeListener =
            object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrollStateChanged(scrollState: Int) {
                    super.onPageScrollStateChanged(scrollState)
                    addChangePagerListener()
                }
            }
        navigatorFragment.resourcePager.addOnPageChangeListener(changePageListener)
    }
    /**
     * Returns without effect until loadPublication has assigned navigator.
     */
    fun addChangePagerListener() {
        if (this::navigator.isInitialized)
        {
            if (initialized) {
                // The collector runs in viewLifecycleOwner.lifecycleScope, so it is cancelled with
                // the view. Each emission reads currentLocator.value rather than the emitted item;
                // a locator without a position makes the !! throw. currentHREF and
                // currentPageIndex are set first because the bookmark, page label and options
                // updates read them: position 12 gives currentPageIndex 11, and the label shows
                // 12.
                navigator.currentLocator
                    .onEach {
                        currentHREF = navigator.currentLocator.value.href
                        currentPageIndex = navigator.currentLocator.value.locations.position!! - 1
                        updateBookmarkOnCurrentPage()
                        savePause()
                        updateReaderOptionsPageInformation()
                        updateCurrentPage()

                        val readerSettings = Application.getInstance().appData.readerSettings
                        if (readerSettings != null) {
                            val theme = readerSettings.theme
                            if (theme != null) {
                                updateTheme(theme)
                            }
                        }
                    }
                    .launchIn(viewLifecycleOwner.lifecycleScope)
                // Cleared after the collector is attached so later calls do not add another.
                initialized = false
            }
        }
    }

    private fun getAbsolute(href: String, base: String): String {
        // Resolves href against base; falls back to concatenation when base is not a valid URI
        return try {
            URI.create(base).resolve(href).toString()
        } catch (e: IllegalArgumentException) {
            if (Uri.parse(href).isAbsolute) {
                href
            } else {
                base + href
            }
        }
    }

    /**
     * Suspends until the navigator fragment is committed; on an open failure or a restricted
     * publication it asks ReaderActivity to show an error and finish, and builds no navigator.
     */
    internal suspend fun loadPublication(){

        val publicationURL = EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, previewMode)
        val publicationFile = File(publicationURL)
        val listenerSelf = this@ReaderReadium2Fragment

        val asset: FileAsset = FileAsset(publicationFile)
        var publicationTag = resources.getString(R.string.epub_navigator_tag)

        // streamer.open returns a Try, checked below as failure or success; the error text is
        // logged before the activity is told to finish.
        val t = streamer.open(asset, null, allowUserInteraction = true, sender = listenerSelf )
        if (t.isFailure) {
            val error = t.exceptionOrNull()!!
            Logger.e("[ReaderReadium2Fragment : loadPublication] ${error.message}")
            withContext(Dispatchers.Main) {
                (activity as? ReaderActivity)?.showErrorAndFinish(Kite.string[R.string.reader_error_load])
            }
        }

        if (t.isSuccess) {
            val publication = t.getOrThrow()
            // For a restricted publication the error is shown only when protectionError is
            // non-null; otherwise nothing is shown and the method ends without a navigator.
            if (publication.isRestricted) {
                publication.protectionError?.let { protectionError ->
                    Logger.e("[ReaderReadium2Fragment : loadPublication] ${protectionError.message}")
                    withContext(Dispatchers.Main) {
                        (activity as? ReaderActivity)?.showErrorAndFinish(Kite.string[R.string.reader_error_load])
                    }
                }
            }
            else {

                // Start the local HTTP server that serves the publication
                startServer()

                // Replaces the publication parsed in createAll with the one opened by the
                // Streamer, which is then registered with the server.
                this@ReaderReadium2Fragment.publication = publication
                // The server is started above and the publication is registered here, so the base
                // URL exists before the navigator is created with it.
                baseUrl = prepareToServe(publication)
                val publicationBaseUrl = baseUrl.toString()

                // Picks the start locator from the one-based recordedPage: recordedPage 15 opens
                // at positions[14], and recordedPage 0 opens at positions[0].
                val factory =
                     EpubNavigatorFragment.createFactory(
                        publication = publication,
                        baseUrl = publicationBaseUrl,
                        initialLocator = positions[(if (recordedPage > 0) recordedPage - 1 else 0)],
                        listener = this@ReaderReadium2Fragment,
                    )


                // The factory must be set before commitNow, because the FragmentManager builds
                // EpubNavigatorFragment through it with the publication, base URL and initial
                // locator.
                this@ReaderReadium2Fragment.childFragmentManager.fragmentFactory = factory
                // commitNow replaces the fragment synchronously, so findFragmentByTag below finds it
                // immediately.
                childFragmentManager.commitNow {
                    replace(
                        R.id.fragment_reader_container,
                        EpubNavigatorFragment::class.java,
                        Bundle(),
                        publicationTag
                    )
                }


                // The fragment committed under publicationTag is read back and cast both to
                // Navigator and to EpubNavigatorFragment.
                navigator = childFragmentManager.findFragmentByTag(publicationTag) as Navigator

                navigatorFragment = navigator as EpubNavigatorFragment

                // launchWhenStarted holds navigatorStarted until the navigator fragment reaches
                // STARTED, so its pager and views exist by then.
                navigatorFragment.lifecycleScope.launchWhenStarted {
                    this@ReaderReadium2Fragment.navigatorStarted(this@ReaderReadium2Fragment)
                }
            }
        }


    }

    private fun prepareToServe(publication: Publication): URL? {
        // Passes null as the second argument and returns the base URL the server assigns to this
        // publication.
        val publicationBaseUrl = server.addPublication(publication, null)
        return publicationBaseUrl
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // From API 33 (TIRAMISU) the typed getParcelable is used; older versions use the
        // deprecated form with a safe cast. Either way a missing or wrongly typed product makes
        // the trailing !! throw.
        product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getParcelable(EXTRA_PARAM_PRODUCT, Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable(EXTRA_PARAM_PRODUCT) as? Product
        }!!

        // getBoolean returns false when the key is absent, so preview mode is off by default.
        previewMode = arguments.getBoolean(EXTRA_PARAM_PREVIEW_MODE)
    }

    /**
     * Runs from both onStart and loadPublication; the isAlive check makes the later call a no-op.
     * An IOException from start leaves isServerStarted false, because the flag is set only when
     * the server reports alive afterwards.
     */
    private fun startServer(){
        if (!server.isAlive) {
            try {
                server.start()
            } catch (e: IOException) {
                // do nothing
            }

            if (server.isAlive) {
                isServerStarted = true
            }
        }
    }

    /**
     * Stops the server only if it is running, so calling this when it is already stopped does
     * nothing beyond the base call.
     */
    override fun stopServer() {
        super.stopServer()

        if (server.isAlive) {
            server.stop()
            isServerStarted = false
        }
    }

//===================================================
// START - ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener
//===================================================
    override fun onReaderTopOptionsBtCloseClick() {
        // Clears userHasPausedBefore before close runs.
        launch(Dispatchers.Main){
            userHasPausedBefore = false
            close()
        }
    }

    override fun onReaderTopOptionsBtShowEbookSettingsClick() {
        launch(Dispatchers.Main){
            // Opens the settings dialog for this product's engine; font and theme changes come
            // back through onReaderSettingsFontSizeChanged and onReaderSettingsThemeChanged.
            showSettingDialog(this@ReaderReadium2Fragment, product.engine)
        }
    }

    override fun onReaderTopOptionsBtShareClick() {
        launch(Dispatchers.Main){
            Utils.share(context, product)
        }
    }

    /**
     * Asks for confirmation first; only the positive answer shows a blocking progress dialog and
     * sends addBookmarkRequest on Dispatchers.IO.
     */
    override fun onReaderTopOptionsBtAddBookmarkClick() {
        Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtAddBookmarkClick]")

        val message =
            Kite.string.get(R.string.dialog_message_add_bookmark)
        val title = Kite.string.get(R.string.dialog_title)
        val yesButton = Kite.string.get(R.string.dialog_yes_button)
        val noButton = Kite.string.get(R.string.dialog_no_button)

        UIUtil.showDoubleChoiceAlert(
            context,
            message,
            title,
            yesButton,
            noButton,
            onPositiveAction = {
                UIUtil.showProgressDialog(
                    context,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_progress_processing),
                    false
                )
                launch(Dispatchers.IO){
                    addBookmarkRequest(this@ReaderReadium2Fragment)
                }
            }
        )
    }

    /**
     * Same confirmation and progress flow as adding, but sends removeBookmarkRequest on
     * Dispatchers.IO.
     */
    override fun onReaderTopOptionsBtRemoveBookmarkClick() {
        Logger.d("[ReaderReadium2Fragment : onReaderTopOptionsBtRemoveBookmarkClick]")

        val message =
            Kite.string.get(R.string.dialog_message_remove_bookmark_from_page)
        val title = Kite.string.get(R.string.dialog_title)
        val yesButton = Kite.string.get(R.string.dialog_yes_button)
        val noButton = Kite.string.get(R.string.dialog_no_button)

        UIUtil.showDoubleChoiceAlert(
            context,
            message,
            title,
            yesButton,
            noButton,
            onPositiveAction = {
                UIUtil.showProgressDialog(
                    context,
                    Kite.string.get(R.string.dialog_title),
                    Kite.string.get(R.string.dialog_progress_processing),
                    false
                )

                launch(Dispatchers.IO){
                    removeBookmarkRequest(this@ReaderReadium2Fragment)
                }
            }
        )
    }

    override fun onReaderTopOptionsBtChangeBrightnessClick(view: View) {
        showSeekBarToChangeBrightness()
    }


    //===================================================
    // END - ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener
    //===================================================

// ===================================================
// START - ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener
// ===================================================

    override fun onReaderBottomOptionsBtShowBookmarkListClick() {
        // bookmarkList is reloaded before the dialog is shown, so later sticker checks use the
        // fresh list.
        launch(Dispatchers.Main){
            val dialog =
                ReaderBookmarkListDialog.newInstance(product.catalogId, product.engine)
            dialog.setListener(this@ReaderReadium2Fragment)

            bookmarkList = loadBookmarkList(product)
            dialog.show(parentFragmentManager, "")
        }

    }

    /**
     * The two buttons always swap: show true hides add and shows remove, false does the reverse.
     * Nothing changes when the activity is not a ReaderActivity or has no top options fragment.
     */
    override fun showBookmarkSticker(show: Boolean) {
        launch(Dispatchers.Main){
            val activity = activity
            if (activity is ReaderActivity) {
                val topOptionsFragment = activity.readerTopOptionsFragment
                if (topOptionsFragment != null) {
                    if (show) {
                        topOptionsFragment.showBtAddBookmark(false)
                        topOptionsFragment.showBtRemoveBookmark(true)
                    } else {
                        topOptionsFragment.showBtAddBookmark(true)
                        topOptionsFragment.showBtRemoveBookmark(false)
                    }
                }
            }
        }
    }

    override fun onReaderBottomOptionsBtShowChapterListClick() {
        launch(Dispatchers.Main){
            showChapterListDialog(this@ReaderReadium2Fragment)
        }
    }

    override fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int) {

    }


    //===================================================
    // END - ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener
    //===================================================

//===================================================
// START - ReaderBookmarkListDialog.ReaderBookmarkListDialogListener
//===================================================

    override fun onReaderBookmarkListSelectedBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListSelectedBookmark]")
        launch(Dispatchers.Main){
            // Hands the chosen bookmark to selectBookmark on the main thread.
            selectBookmark(bookmark, this@ReaderReadium2Fragment)
        }
    }

    /**
     * Deletes the remote bookmark first and removes the local copy only if the remote call
     * succeeds. The list is reloaded and the views refreshed either way, and the loop stops at the
     * first bookmark whose id matches.
     */
    override fun onReaderBookmarkListDeleteBookmark(bookmark: LocalBookmark) {
        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListDeleteBookmark]")

        UIUtil.showProgressDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            Kite.string.get(R.string.dialog_progress_processing),
            false
        )

        launch(Dispatchers.IO){
            for (localBookmark in bookmarkList) {
                if (localBookmark.id == bookmark.id) {
                    // Remote Bookmark
                    val bookmarkApiResponse = BookmarkSystemService.remove(bookmark)
                    if (bookmarkApiResponse.response.success) {
                        // Local Bookmark
                        BookmarkRepository.removeById(bookmark.id)

                        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListDeleteBookmark] Bookmark deletado com sucesso")
                    } else {
                        Logger.d("[ReaderReadium2Fragment : onReaderBookmarkListDeleteBookmark] Falha ao deletar o Bookmark remoto")
                    }
                    bookmarkList = loadBookmarkList(product)
                    withContext(Dispatchers.Main){
                        refreshBookmarksOnMain(this@ReaderReadium2Fragment)
                    }
                    break
                }
            }
        }

    }

    //===================================================
    // END - ReaderBookmarkListDialog.ReaderBookmarkListDialogListener
    //===================================================

//====================================================
// START - ReaderChapterListDialog.ReaderChapterListDialogListener
//====================================================

    override fun onReaderChooseChapterListDialogListenerClicked(chapter: EbookChapter) {
        Logger.d("[ReaderReadium2Fragment : onReaderChooseChapterListDialogListenerClicked]")
        launch(Dispatchers.Main){
            savePlayInfo()
            consumptionStartPosition = 0
            consumptionEndPosition = 0
            goToHREFAndPageNumber(chapter.chapterPos, 0)
        }
    }

//====================================================
// END - ReaderChapterListDialog.ReaderChapterListDialogListener
//====================================================

//===================================================
// START - ReaderSettingsDialog.ReaderSettingsDialogListener
//===================================================
    override fun onReaderSettingsFontSizeChanged(fontSize: Int) {
        updateFontSize(fontSize)
    }

    override fun onReaderSettingsThemeChanged(theme: ReaderThemeEnum) {
        updateTheme(theme)
    }

//===================================================
// END - ReaderSettingsDialog.ReaderSettingsDialogListener
//===================================================

    private fun getTableOfContents(): List<Pair<Int, Link>> {
        val toc = publication.tableOfContents
        val result = mutableListOf<Pair<Int, Link>>()
        for (link in toc) {
            val children = getTableOfContentsChildrenOf(Pair(0, link))
            result.add(Pair(0, link))
            result.addAll(children)
        }

        if (result.isEmpty()) {
            for (link in publication.readingOrder) {
                val children = getTableOfContentsChildrenOf(Pair(0, link))
                result.add(Pair(0, link))
                result.addAll(children)
            }
        }

        return result
    }

    /**
     * Recursive: each child is added right after its parent with the parent's depth plus 1,
     * followed by its own descendants; a link without children adds nothing.
     */
    private fun getTableOfContentsChildrenOf(parent: Pair<Int, Link>): List<Pair<Int, Link>> {
        val level = parent.first + 1
        val result = mutableListOf<Pair<Int, Link>>()
        for (link in parent.second.children) {
            result.add(Pair(level, link))
            val children = getTableOfContentsChildrenOf(Pair(level, link))
            result.addAll(children)
        }
        return result
    }

    /**
     * Same depth-first flattening as getTableOfContents, applied to the reading order only.
     */
    private fun getReadingOrder(): List<Pair<Int, Link>> {
        val orders = publication.readingOrder
        val result = mutableListOf<Pair<Int, Link>>()
        for (link in orders) {
            val children = getTableOfContentsChildrenOf(Pair(0, link))
            result.add(Pair(0, link))
            result.addAll(children)
        }

        return result
    }

    /**
     * One EbookChapter per flattened contents entry, in the same order; a missing title becomes ""
     * and the depth is passed as the second argument.
     */
    private fun getChapterListFromTableOfContent(): ArrayList<EbookChapter> {
        val chapters = ArrayList<EbookChapter>()
        tableOfContents?.let {
            for (item in it) {
                val chapter = EbookChapter(
                    item.second.title ?: "",
                    item.first,
                    item.second.href
                )
                chapters.add(chapter)
            }
        }

        return chapters
    }

    override fun clearCurrentPage() {
        tvCurrentPage?.text = ""
    }

    /**
     * Reapplies the saved font size, then applies the theme 400 ms later. readerSettings must be
     * non-null, or the !! throws.
     */
    internal fun updateTheme(theme: ReaderThemeEnum) {
        launch(Dispatchers.Main) {
            val readerSettings = Application.getInstance().appData.readerSettings!!
            updateFontSize(readerSettings.fontSizeByEngine)

            delay(400)

            withContext(Dispatchers.Main)
            {
                applyTheme(theme, this@ReaderReadium2Fragment)
            }
        }
    }

    /**
     * Colors the page label from the shared color lists; any theme other than the three listed
     * leaves the label unchanged.
     */
    internal fun setCurrentPageColorIndicator(themeEnum: ReaderThemeEnum) {
        when (themeEnum) {
            ReaderThemeEnum.THEME_1 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(backgroundsColors[0]))
                tvCurrentPage?.setTextColor(Color.parseColor(textColors[0]))
            }
            ReaderThemeEnum.THEME_2 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(backgroundsColors[1]))
                tvCurrentPage?.setTextColor(Color.parseColor(textColors[1]))
            }
            ReaderThemeEnum.THEME_3 -> {
                tvCurrentPage?.setBackgroundColor(Color.parseColor(backgroundsColors[2]))
                tvCurrentPage?.setTextColor(Color.parseColor(textColors[2]))
            }

            else -> {

            }
        }
    }

    /**
     * Runs applyFontSize on the main thread, since it touches the reader's views.
     */
    private fun updateFontSize(fontSize: Int) {
        launch(Dispatchers.Main) {
            applyFontSize(fontSize, this@ReaderReadium2Fragment)
        }
    }

    /**
     * Walks every page the adapter counts and finds its fragment by item id in mFragments. Pages
     * with no created R2EpubPageFragment are skipped; a fragment with a null webView makes the !!
     * throw.
     */
    internal fun r2UpdateViewCSS(name:String, value:String) {
        for (i in 0 until resourcePager.adapter!!.count) {
            val fragment = adapter.mFragments.get(adapter.getItemId(i)) as? R2EpubPageFragment
            if (fragment != null) {
                val view = fragment.webView!!
                r2ApplyCSS(view, name, value)
            }
        }
    }

    private fun r2ApplyCSS(wb: R2BasicWebView, name: String, value: String) {
        wb.setProperty(name, value)
    }

    /**
     * Takes either resourcesSingle (Pairs) or resourcesDouble (Triples) and returns true at the
     * first entry whose URL ends with href, so "ch3.xhtml" matches ".../OEBPS/ch3.xhtml". Any
     * element that is not a Pair is cast to Triple, so other element types throw
     * ClassCastException.
     */
    internal fun setCurrentResources(href: String, resources: ArrayList<*>): Boolean {
        Logger.d("[ReaderReadium2Fragment : setCurrentResources]")

        for (resource in resources) {
            if (resource is Pair<*, *>) {
                val resourcePair = resource
                if ((resourcePair.second as String).endsWith(href)) {
                    // If the matching page is already shown, changing currentItem would not reload
                    // it, so its web view loads the URL directly; otherwise the pager moves to
                    // that page.
                    if (resourcePager.currentItem == (resourcePair.first as Int))
                    {
                        (adapter.mFragments.get(
                            adapter.getItemId(
                                resourcePager.currentItem
                            )
                        ) as? R2EpubPageFragment)?.webView?.loadUrl((resourcePair.second as String))
                    } else {
                        resourcePager.currentItem = (resourcePair.first as Int)

                    }
                    return true
                }
            } else {
                val resourceTriple = resource as Triple<Int, String, String>
                // In spread mode a match on either the left or the right URL moves the pager to
                // that spread's index.
                if (resourceTriple.second.endsWith(href) || resourceTriple.third.endsWith(href)) {
                    resourcePager.currentItem = resourceTriple.first
                    return true
                }

            }
        }

        return false
    }

    /**
     * goToPage is only launched here. The bookmark check and the theme refresh that follow are
     * launched right after it without waiting for it.
     */
    private fun goToHREFAndPageNumber(href: String, pageNumber: Int) {
        Logger.d("[ReaderReadium2Fragment : goToHREFAndPageNumber]")
        launch(Dispatchers.Main){
            goToPage(href, this@ReaderReadium2Fragment, pageNumber)
        }

        updateBookmarkOnCurrentPage()
        val readerSettings = Application.getInstance().appData.readerSettings
        if (readerSettings != null) {
            val theme = readerSettings.theme
            if (theme != null) {
                updateTheme(theme)
            }
        }
    }

    /**
     * Does nothing in preview mode; otherwise savePlayInfoRequest runs on Dispatchers.IO.
     */
    internal fun savePlayInfo() {
        Logger.d("[ReaderReadium2Fragment : savePlayInfo]")

        if (previewMode) {
            Logger.e("[ReaderReadium2Fragment : savePlayInfo] Cannot save consumption on preview mode.")
            return
        }

        launch(Dispatchers.IO){
            savePlayInfoRequest(this@ReaderReadium2Fragment)
        }
    }

    /**
     * Starts with the first contents title, then walks the reading order. Each item whose href
     * matches a contents entry (found by suffix) takes that entry's title, and the title held when
     * an item's href contains the current href is returned. With reading order cover, ch1, ch2,
     * contents Ch1 and Ch2, and the current href ch2, the result is "Ch2". It returns "Null" for a
     * null title and "" when nothing matches.
     */
    internal fun getCurrentChapterName(): String {
        title = tableOfContents?.get(0)?.second?.title

        readingOrder?.forEach { link ->
            if ((tableOfContents?.get(getItemIndexByHREF(link.second.href))?.second?.href) == link.second.href)
                title =
                    tableOfContents?.get(getItemIndexByHREF(link.second.href))?.second?.title

            val currentHREF = navigator.currentLocator.value.href
            if (link.second.href.contains(currentHREF)) {
                return title ?: "Null"
            }
        }

        return ""
    }

    /**
     * Changes the window brightness only when a value was saved before; otherwise the system
     * brightness stays. A null readerSettings makes the !! throw.
     */
    private fun initialBrightness() {
        val hasSetBrightness = Application.getInstance().appData.readerSettings?.hasSetBrightness()
        if (hasSetBrightness!!) {
            val layoutParams: WindowManager.LayoutParams = requireActivity().window.attributes
            val brightness =
                Application.getInstance().appData.readerSettings?.brightness
            layoutParams.screenBrightness = brightness!!
            requireActivity().window.attributes = layoutParams
        }
    }

    /**
     * Shows the brightness bar with a fade-in. A saved brightness of 0.35 sets progress 35, and
     * progress starts at 100 when none has been set; changes are handled by
     * brightnessChangeListener.
     */
    override fun showSeekBarToChangeBrightness() {
        launch(Dispatchers.Main){
            sbBrightness?.let { seekBar ->
                seekBar.visibility = View.VISIBLE
                isSeekBarVisible = true
                seekBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in))

                val currentBrightness =
                    (Application.getInstance().appData.readerSettings!!.brightness * 100)
                        .toInt()

                if (Application.getInstance().appData.readerSettings!!.hasSetBrightness()) {
                    seekBar.progress = currentBrightness
                } else {
                    seekBar.progress = 100
                }
                seekBar.setOnSeekBarChangeListener(brightnessChangeListener(this@ReaderReadium2Fragment))
            }
        }
    }

    /**
     * Acts only when the bar is visible; the fade-out is started and the view is set to GONE at
     * once.
     */
    override fun hideSeekBar() {
        launch(Dispatchers.Main){
            sbBrightness?.let { seekBar ->
                if (isSeekBarVisible) {
                    isSeekBarVisible = false
                    seekBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out))
                    seekBar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * A bookmark counts only if it has both epub-page and epub-href, its href equals currentHREF,
     * and its page equals the zero-based currentPageIndex, which is the same convention savePause
     * writes. Stops at the first match; if none matches, the add button is shown.
     */
    override fun updateBookmarkOnCurrentPage() {
        launch(Dispatchers.Main){
            var hasBookmarkBeenFound = false

            for (localBookmark in bookmarkList) {
                val bookmarkData = localBookmark.data
                if (bookmarkData.containsKey("epub-page") && bookmarkData.containsKey("epub-href")) {
                    val page =
                        TypeUtil.getStringFromObject(
                            localBookmark.data["epub-page"],
                            ""
                        ).toInt()
                    val href =
                        TypeUtil.getStringFromObject(
                            localBookmark.data["epub-href"],
                            ""
                        )
                    if (href == currentHREF) {
                        if (page == currentPageIndex) {
                            showBookmarkSticker(true)
                            hasBookmarkBeenFound = true
                            break
                        }
                    }
                }
            }

            if (!hasBookmarkBeenFound) {
                showBookmarkSticker(false)
            }
        }
    }

    /**
     * Returns without saving until loadPublication has assigned navigator.
     */
    override fun savePause() {
        Logger.d("[ReaderReadium2Fragment : savePause]")
        launch(Dispatchers.IO){
            if (!this@ReaderReadium2Fragment::navigator.isInitialized) return@launch
            val pauseData = HashMap<String, String>()

            // Stores the zero-based page, so locator position 12 is saved as "11", next to the
            // href and the whole locator serialized with Gson.
            pauseData["epub-page"] = navigator.currentLocator.value.locations.position?.run { this - 1 }
                .toString()

            pauseData["epub-href"] =
                navigator.currentLocator.value.href

            val gson = Gson()
            val str = gson.toJson(navigator.currentLocator.value)
            pauseData["locator"] = str

            // Salva o Pause Localmente
            val currentPauseStored =
                PauseRepository.findByCatalogId(product.catalogId)
            var newLocalPause: LocalPause
            // An existing stored pause (id > 0) keeps its product id, chapterId and time; a new
            // one starts with zeros. createdAt is taken from the stored record in both cases.
            if (currentPauseStored.id > 0) {
                newLocalPause = LocalPause(
                    product.id,
                    currentPauseStored.chapterId,
                    product.catalogId,
                    product.catalogType,
                    currentPauseStored.time,
                    DateTime.getCurrentDateTime(),
                    CustomerHelper.getToken(),
                    false,
                    "ebook",
                    pauseData,
                    currentPauseStored.createdAt
                )
            } else {
                newLocalPause = LocalPause(
                    0,
                    0,
                    product.catalogId,
                    product.catalogType,
                    0,
                    DateTime.getCurrentDateTime(),
                    CustomerHelper.getToken(),
                    false,
                    "ebook",
                    pauseData,
                    currentPauseStored.createdAt
                )
            }

            // The local save comes first, so the position is kept locally even when the remote
            // save that follows fails; a remote failure is only logged.
            PauseRepository.add(newLocalPause)

            Logger.i("[ReaderReadium2Fragment : savePause] Pause local salvo com sucesso")

            // Salva o Pause Remotamente
            val pauseSystemApiResponse =
                PauseSystemService.save(newLocalPause)
            if (pauseSystemApiResponse.response.success) {
                Logger.i("[ReaderReadium2Fragment : savePause] Pause remoto salvo com sucesso")
            } else {
                Logger.i("[ReaderReadium2Fragment : savePause] Falha ao salvar o pause remoto")
            }
        }
    }

    /**
     * Pause, play info and reader settings are saved whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        savePause()
        savePlayInfo()
        saveReaderSettings()
    }

    /**
     * Reads the stored pause on Dispatchers.IO and passes it to loadPauseOnMain on the main
     * thread.
     */
    private fun loadPause()
    {
        Logger.d("[ReaderReadium2Fragment : loadPause]")
        launch(Dispatchers.IO){
            val pause = PauseRepository.findByCatalogId(product.catalogId)
            withContext(Dispatchers.Main)
            {
                loadPauseOnMain(pause, this@ReaderReadium2Fragment)
            }
            Logger.i("[ReaderReadium2Fragment : loadPause] Pause carregado com sucesso")
        }
    }

    /**
     * Passes currentPageIndex to the bottom bar and shows the chapter list button only when
     * chapters exist; in preview mode the button is shown but disabled.
     */
    internal fun updateReaderOptionsPageInformation() {
        launch(Dispatchers.Main){
            if (activity is ReaderActivity) {
                (activity as ReaderActivity).readerBottomOptionsFragment?.let { bottomOptionsFragment ->

                    bottomOptionsFragment.setCurrentPageIndex(currentPageIndex)
                    bottomOptionsFragment.hideSeekBarToChangeChapter()
                    bottomOptionsFragment.updatePageInformation()

                    if (chapterList.size > 0) {
                        bottomOptionsFragment.showChapterListButton(true)

                        if (previewMode) {
                            bottomOptionsFragment.disableChapterListButton()
                        }

                    } else {
                        bottomOptionsFragment.showChapterListButton(false)
                    }
                }
            }
        }

    }

    /**
     * close is only launched, so false is returned before it runs.
     */
    override fun onBackPressed(): Boolean {
        launch(Dispatchers.Main){
            userHasPausedBefore = false
            close()
        }
        return false
    }

    /**
     * The three themes use the shared background colors; any other value, null included, falls
     * back to the base class.
     */
    override fun getReaderCurrentPageColor(themeEnum: ReaderThemeEnum?): Int {
        return when (themeEnum) {
            ReaderThemeEnum.THEME_1 -> Color.parseColor(backgroundsColors[0])
            ReaderThemeEnum.THEME_2 -> Color.parseColor(backgroundsColors[1])
            ReaderThemeEnum.THEME_3 -> Color.parseColor(backgroundsColors[2])
            else -> {
                super.getReaderCurrentPageColor(themeEnum)
            }
        }
    }

    /**
     * Returns the index of the first contents entry whose href ends with href, or 0 when there is
     * none or tableOfContents is null, so 0 means both the first entry and no match.
     */
    private fun getItemIndexByHREF(href: String): Int {
        if (tableOfContents != null) {
            for ((index, toc) in tableOfContents!!.withIndex()) {
                val ref = toc.second.href
                if (ref.endsWith(href)) {
                    return index
                }
            }
        }
        return 0
    }


    /**
     * The label is empty while the reader options are visible. Otherwise it shows currentPageIndex
     * + 1 only when the index is above 0: index 4 shows "5", and the first page shows nothing.
     */
    override fun updateCurrentPage() {
        super.updateCurrentPage()

        Logger.d("[ReaderReadium2Fragment : updateCurrentPage]")
        if (readerOptionsVisible) {
            tvCurrentPage?.text = ""
        } else {
            if (currentPageIndex > 0) {
                if (tvCurrentPage != null) {
                    (currentPageIndex + 1).toString().also {
                        tvCurrentPage?.text = it
                    }
                }

            } else {
                tvCurrentPage?.text = ""
            }
        }
    }

    /**
     * Flips the options bar and always hides the brightness bar.
     */
    override fun toggleActionBar() {

        launch(Dispatchers.Main){
            showReaderOptions(context,!readerOptionsVisible, true)
            hideSeekBar()


            navigator.currentLocator
                .onEach {
                }
        }
    }

    /**
     * Toggles the bars, then returns the default onTap of EpubNavigatorFragment.Listener; the
     * qualified super picks that interface among the class's supertypes.
     */
    override fun onTap(point: PointF): Boolean {
        toggleActionBar()
        return super<EpubNavigatorFragment.Listener>.onTap(point)
    }

    override fun getFragmentLayout(): Int =
        R.layout.fragment_reader_epub

    override fun getScreenNameForAnalytics(): String =
        "Reader - EPub"

    /**
     * Pairs with onDestroy, so the server is running whenever the fragment is started; startServer
     * ignores the call when it is already alive.
     */
    override fun onStart() {
        super.onStart()
        startServer()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopServer()
    }

    override val bookId: Long
        get() = TODO("Not yet implemented")


    companion object {
        val EXTRA_PARAM_PRODUCT = "product"
        private val EXTRA_PARAM_DOWNLOAD = "download"
        private val EXTRA_PARAM_LIST_ID = "list-id"
        val EXTRA_PARAM_PREVIEW_MODE = "preview-mode"

        // Packs the product, download, list id and preview flag into the arguments Bundle under
        // the keys above; onGetArguments reads back the product and the preview flag.
        fun newInstance(
            product: Product,
            download: Download,
            listId: Long,
            previewMode: Boolean
        ): ReaderReadium2Fragment {
            val fragment = ReaderReadium2Fragment()
            val args = Bundle()
            args.putParcelable(EXTRA_PARAM_PRODUCT, product)
            args.putParcelable(EXTRA_PARAM_DOWNLOAD, download)
            args.putLong(EXTRA_PARAM_LIST_ID, listId)
            args.putBoolean(EXTRA_PARAM_PREVIEW_MODE, previewMode)
            fragment.arguments = args
            return fragment
        }
    }
}
