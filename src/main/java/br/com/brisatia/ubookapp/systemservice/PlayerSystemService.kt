/*
 * Starts playback of catalog products, news items and radio channels, and can then open the player
 * screen. Product and news requests do their lookups on the IO dispatcher and switch to Main for
 * every PlayerUtil and listener call. For products, an access check comes first, then a Findaway
 * session and licence when the engine needs them, then the chapter list. The playback decisions
 * read Application.instance.playerData, which holds the current player state, catalog, chapter and
 * radio channel. The three show methods prefer an intent supplied by the caller's listener and
 * fall back to a PlayerActivity intent.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceShowForNewsListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceShowListener
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceShowForRadioListener
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.FindawayLicence
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.FindawayLicenceRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.FindawaySystemService
import com.brisatia.systemservice.FindawaySystemServiceGetSessionData
import com.brisatia.systemservice.ProductSystemService

import io.audioengine.mobile.AudioEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PlayerSystemService: CoroutineScope {

    /**
     * The scope's context holds only the main dispatcher and no Job, so launched coroutines are
     * not cancelled together with any caller; product and news work passes Dispatchers.IO
     * explicitly to keep blocking calls off the main thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Terminates playback only when the player's current catalog id equals catalogId; catalogType
     * is checked for null but never compared, and a catalogId of 0 returns before the player is
     * consulted.
     */
    fun stopIfListen(catalogType: String?, catalogId: Long) {
        if (catalogType == null || catalogId == 0L) return
        if (Application.instance.playerData.getCatalogId() == catalogId) {
            PlayerUtil.terminate()
        }
    }

    /**
     * The match is on chapter id alone; catalogId is only checked for zero, so a chapter with the
     * same id is stopped whatever catalog is playing.
     */
    fun stopIfListenChapter(catalogType: String?, catalogId: Long, chapterId: Long) {
        if (catalogType == null || catalogId == 0L || chapterId == 0L) return
        if (Application.instance.playerData.getChapterId() == chapterId) {
            PlayerUtil.terminate()
        }
    }

    /**
     * Resolves access and chapters for a product and starts it, reporting every outcome through
     * the listener. A preview request returns early and is handed to the listener, which then
     * handles the preview; a full play runs the access check, the optional Findaway setup and
     * chapter loading before PlayerUtil.start.
     */
    fun listen(context: Context?,
               product: Product?,
               chapterIndex: Int,
               previewMode: Boolean,
               listId: Long,
               showPlayer: Boolean,
               accessSource: String,
               refAction: ReferenceAction?,
               refScreen: ReferenceScreen?,
               refSearch: ReferenceSearch?,
               listener: PlayerSystemServiceListenListener?) {
        // Everything in this block runs on the IO dispatcher; each listener call below is wrapped
        // in withContext(Dispatchers.Main) because listeners touch the UI.
        launch(Dispatchers.IO) {

            // A null context or product ends the request silently, with no listener callback at
            // all.
            if (context == null || product == null) {
                return@launch
            }

            // Preview mode never reaches the access check below: it either reports that the app is
            // licence-only or records the preview event and returns after calling previewProduct.
            if (previewMode) {
                if (EnvironmentUtil.isLicenceOnlyApp()) {
                    withContext(Dispatchers.Main) {
                        listener?.previewLicenceOnly()
                    }
                    return@launch
                } else {
                    val refProduct = ReferenceProduct(
                        product.catalogId,
                        product.catalogType,
                        product.title,
                        product.analyticsCategoryName,
                        product.analyticsSubcategoryName)
                    AppEvents.onProductPreview(refProduct, refAction, refScreen, refSearch)

                    withContext(Dispatchers.Main) {
                        listener?.previewProduct(showPlayer, context, product, chapterIndex, listId, previewMode)
                    }
                    return@launch
                }
            } else {
                val refProduct = ReferenceProduct(
                    product.catalogId,
                    product.catalogType,
                    product.title,
                    product.analyticsCategoryName,
                    product.analyticsSubcategoryName)
                // The reproduce event is recorded before access is checked, so it is logged even
                // when the request is then refused.
                AppEvents.onProductReproduce(refProduct, refAction, refScreen, refSearch)
            }

            // The result's reason string selects the error branch when access is denied; any
            // reason not matched below falls to the generic request error.
            val data = CustomerSystemService.canAccessProduct(product)
            when {
                data.getCanAccess() -> {
                    // Findaway titles need a valid session and a licence before playback
                    if (product.engine == "audio-findaway") {
                        // Stays empty unless a server response supplies a message; the same value
                        // is passed to whichever Findaway error callback fires.
                        var errorMessage = ""
                        // A cached session is reused; only when it is null or empty is a new one
                        // requested from the server.
                        var sessionString = SharedDataHelper.getFindawaySession()
                        if (sessionString.isNullOrEmpty()) {
                            val data: FindawaySystemServiceGetSessionData =
                                FindawaySystemService.getSession(true, CustomerHelper.getToken(), true)
                            if (data.response.success) {
                                sessionString = data.session
                                // The audio engine is initialised with the session only if it is
                                // not initialised yet, both for a freshly fetched session and for
                                // a cached one.
                                if (!AudioEngine.initialized()) {
                                    Application.instance.playerData.initFindawayWithSession(
                                        sessionString,
                                        true
                                    )
                                }
                            } else {
                                errorMessage = ResponseUtils.getResponseMessage(data.response)
                            }
                        } else if (!AudioEngine.initialized()) {
                            Application.instance.playerData.initFindawayWithSession(sessionString, true)
                        }
                        // A session that is still empty here means the fetch failed, so the
                        // licence step is skipped and the failure message is reported.
                        if (sessionString.isNullOrEmpty()) {
                            withContext(Dispatchers.Main) {
                                listener?.findawaySessionError(errorMessage)
                            }
                            return@launch
                        } else {
                            var licence: FindawayLicence =
                                FindawayLicenceRepository.findByCatalogId(product.getCatalogId())
                            // A licence record with id 0 is treated as absent: the licence is
                            // requested from the server, the repository is read again, and a
                            // still-zero id aborts playback.
                            if (licence.getId() == 0L) {
                                val data = FindawaySystemService.getLicence(
                                    product.getCatalogId(),
                                    CustomerHelper.getToken(),
                                    true
                                )
                                licence = FindawayLicenceRepository.findByCatalogId(product.getCatalogId())
                                errorMessage = ResponseUtils.getResponseMessage(data.response)
                            }
                            if (licence.getId() == 0L) {
                                withContext(Dispatchers.Main) {
                                    listener?.findawayLicenceError(errorMessage)
                                }
                                return@launch
                            }
                        }
                    }

                    // Only the exact value "asc" passes true; any other value, including null,
                    // passes false to the repository query.
                    var chapterSequence = product.chapterSequenceOrder == "asc"
                    var chapters = ProductChapterRepository.findAllByCatalogIdOrderBySequence(product.catalogId, chapterSequence)
                    // With no stored chapters, the list is fetched from the server and added to
                    // the same list, so the check after the fetch sees the downloaded chapters.
                    if (chapters.size == 0) {
                        withContext(Dispatchers.Main) {
                            listener?.onShowLoading()
                        }

                        val data = ProductSystemService.getChapters(product.catalogId, CustomerHelper.getToken())
                        chapters.addAll(data.list)

                        withContext(Dispatchers.Main) {
                            listener?.onHideLoading()

                            if (chapters.size == 0) {
                                listener?.onError(Kite.string.get(R.string.error_no_chapter_found_to_play), false, false)
                            } else {
                                // While something is playing, start is called only when the
                                // catalog differs, the preview mode differs or a specific chapter
                                // was asked for (chapterIndex >= 0); for example, the same book
                                // already playing with chapterIndex -1 keeps its current position.
                                if (Application.instance.playerData.getPlayerState() == PlayerStateEnum.PLAYING) {
                                    if (
                                        Application.instance.playerData.getCatalogId() != product.catalogId ||
                                        Application.instance.playerData.isPreviewMode() != previewMode ||
                                        chapterIndex >= 0
                                    ) {
                                        PlayerUtil.start(
                                            product,
                                            chapters,
                                            chapterIndex,
                                            previewMode,
                                            listId
                                        )
                                    }
                                } else {
                                    PlayerUtil.start(
                                        product,
                                        chapters,
                                        chapterIndex,
                                        previewMode,
                                        listId
                                    )
                                }

                                // onListen fires whether or not playback was restarted, so callers
                                // cannot tell from it that a new start happened.
                                listener?.onListen()

                                if (showPlayer) {
                                    showPlayer(
                                        context,
                                        product,
                                        chapterIndex,
                                        listId,
                                        object: PlayerSystemServiceShowListener {
                                            // Forwards to the caller's listener; returning null
                                            // makes showPlayer fall back to
                                            // PlayerActivity.newIntent with the same listId.
                                            override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent? {
                                                listener?.let {
                                                    return listener?.getPlayerIntent(context, product, chapterIndex, listId)
                                                } ?: run {
                                                    return null
                                                }
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    } else {
                        // The chapters came from the repository, so no loading indicator was
                        // shown; onHideLoading is still called before playback starts.
                        withContext(Dispatchers.Main) {
                            listener?.onHideLoading()

                            if (Application.instance.playerData.getPlayerState() == PlayerStateEnum.PLAYING) {
                                // In this branch a playing product restarts only on a different
                                // catalog or preview mode; chapterIndex plays no part in the
                                // decision.
                                if (
                                    Application.instance.playerData.getCatalogId() != product.catalogId ||
                                    Application.instance.playerData.isPreviewMode() != previewMode ) {
                                    PlayerUtil.start(product, chapters, chapterIndex, previewMode, listId)
                                }
                            } else {
                                PlayerUtil.start(product, chapters, chapterIndex, previewMode, listId)
                            }

                            listener?.onListen()

                            if (showPlayer) {
                                showPlayer(context, product, chapterIndex, listId, object: PlayerSystemServiceShowListener {
                                    override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent? {
                                        listener?.let {
                                            return listener?.getPlayerIntent(context, product, chapterIndex, listId)
                                        } ?: run {
                                            return null
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
                data.getReason() == "not-logged" -> {
                    withContext(Dispatchers.Main) {
                        listener?.onError(Kite.string.get(R.string.error_access_denied_not_logged), false, false)
                    }
                }
                data.getReason() == "product-engine-not-allowed" -> {
                    withContext(Dispatchers.Main) {
                        listener?.onError(Kite.string.get(R.string.error_access_denied_engine_not_allowed), false, false)
                    }
                }
                // The branches are checked in order: licence-only app, customer with a plan
                // change, then subscriber, with a final fallback that passes no message.
                data.getReason() == "unauthorized" -> {
                    withContext(Dispatchers.Main) {
                        if (EnvironmentUtil.isLicenceOnlyApp()) {
                            listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_license), false, false)
                        }
                        else if (ApplicationCore.shared().getCustomer().getHasPlanChange()) {
                            // Only the media types "listen" and "read" get the errors with both
                            // flags true; any other type gets the library message with both flags
                            // false.
                            val mediaType = ProductHelper.getProductMediaType(product)
                            if (mediaType == "listen") {
                                listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_listen), true, true)
                            } else if (mediaType == "read") {
                                listener?.onError(Kite.string.get(R.string.error_user_cannot_access_product_read), true, true)
                            } else {
                                listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_library), false, false)
                            }
                        } else if (CustomerHelper.hasSubscription()) {
                            // Subscribers get the library message on Brisatia and its white-label
                            // variant everywhere else.
                            if (EnvironmentHelper.isBrisatia()) {
                                listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_library), false, false)
                            } else {
                                listener?.onError(Kite.string.get(R.string.error_customer_dont_have_product_library_white_label), false, false)
                            }
                        } else {
                            listener?.onError(null, true, false)
                        }
                    }
                }
                else -> {
                    withContext(Dispatchers.Main) {
                        listener?.onError(Kite.string.get(R.string.error_generic_request), false, false)
                    }
                }
            }
        }
    }

    /**
     * Returns without callbacks on a null context; onHideLoading is sent right away, before the
     * background lookup starts.
     */
    fun listenNews(context: Context?, newsItemList: ArrayList<NewsItem>?, newsItemIndex: Int, fullShelf: Boolean, listId: Long, showPlayer: Boolean, accessSource: String, listener: PlayerSystemServiceListenForNewsListener?) {
        if (context == null) {
            return
        }

        listener?.onHideLoading()

        launch(Dispatchers.IO) {
            listenNewsItems(newsItemList, newsItemIndex, listId, fullShelf, listener, showPlayer, context)
        }
    }

    /**
     * Plays news items from newsItemIndex: the given list, or with fullShelf ("play all") the
     * customer's favourite news that have audio, newest first. Called on IO; answers on Main.
     */
    private suspend fun listenNewsItems(newsItemList: ArrayList<NewsItem>?, newsItemIndex: Int, listId: Long, fullShelf: Boolean, listener: PlayerSystemServiceListenForNewsListener?, showPlayer: Boolean, context: Context) {
        // With fullShelf the given list is ignored; for example, five favourites of which two have
        // no audio give a list of three, so index 2 is the last playable item and index 3 yields
        // null.
        val newsItems = if (fullShelf) {
            ArrayList(MyNewsItemRepository.findAllOrderByCreatedAtDesc().map { it.newsItem }.filter { it.hasAudio })
        } else {
            newsItemList ?: ArrayList()
        }
        val newsItem = newsItems.getOrNull(newsItemIndex)
        // Access is checked only for the selected item, while PlayerUtil.startForNews receives the
        // whole list.
        val canAccess = newsItem != null && CustomerSystemService.canAccessNewsItem(newsItem).canAccess

        withContext(Dispatchers.Main) {
            when {
                // An index outside the list and a refused item get different callbacks; the player
                // is started only when both checks pass.
                newsItem == null -> listener?.onError(Kite.string.get(R.string.error_no_news_item_found_to_play))
                !canAccess -> listener?.onCannotAccess()
                else -> {
                    PlayerUtil.startForNews(newsItems, newsItemIndex, listId)
                    listener?.onListen()
                    if (showPlayer) {
                        showPlayerForNewsItem(context, newsItem, fullShelf, listId, object: PlayerSystemServiceShowForNewsListener {
                            override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
                                return listener?.getPlayerIntent(context, newsItem, listId)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * A null listener opens nothing at all; when the listener returns no intent, a plain
     * PlayerActivity intent is used and listId is not passed to it.
     */
    internal fun showPlayerForNewsItem(context: Context?, newsItem: NewsItem?, fullShelf: Boolean, listId: Long, listener: PlayerSystemServiceShowForNewsListener?) {
        if (context == null) {
            return
        }

        listener?.let {
            var intent = listener?.getPlayerIntent(context, newsItem, listId)
            if (null == intent) {
                context.startActivity(Intent(context, PlayerActivity::class.java))
            } else {
                context.startActivity(intent)
            }
        }
    }

    /**
     * As with news, nothing opens without a listener; the fallback PlayerActivity intent carries
     * listId.
     */
    fun showPlayer(context: Context?, product: Product?, chapterIndex: Int, listId: Long, listener: PlayerSystemServiceShowListener?) {
        if (context == null) {
            return
        }

        listener?.let {
            var intent = listener?.getPlayerIntent(context, product, chapterIndex, listId)
            if (null == intent) {
                context.startActivity(PlayerActivity.newIntent(context, listId))
            } else {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Unlike product and news playback, this runs entirely on the caller's thread, with no
     * coroutine and no background lookup.
     */
    fun listenRadio(context: Context?,
                    radioChannel: RadioChannel,
                    showPlayer: Boolean,
                    listener: PlayerSystemServiceListenForRadioListener?) {

        if (context == null) {
            return
        }

        listener?.onHideLoading()

        // Channel id 1 skips the access check; any other channel must pass
        // CustomerHelper.canAccessRadioChannel or onCannotAccess is sent.
        if (radioChannel.getId() == 1L || CustomerHelper.canAccessRadioChannel(radioChannel)) {
            // When nothing is playing, the channel is always started from position 0.
            if (Application.instance.playerData.getPlayerState() != PlayerStateEnum.PLAYING) {
                PlayerUtil.startForMusic(radioChannel, 0L)
            } else {
                // While playing, a channel id of 0 or below only replaces the stored channel
                // without restarting. For example, with channel 5 playing, asking for 5 just
                // updates the stored channel, and asking for 7 restarts on 7.
                if (radioChannel.getId() > 0L) {
                    var channelId: Long = radioChannel.getId()
                    var playerDataChannelId: Long? = Application.instance.playerData.getRadioChannelId()
                    // Restart only when another channel (or none) is currently playing
                    if (playerDataChannelId == null || channelId != playerDataChannelId) {
                        PlayerUtil.startForMusic(radioChannel, 0L)
                    } else {
                        Application.instance.playerData.setRadioChannel(radioChannel)
                    }
                } else {
                    Application.instance.playerData.setRadioChannel(radioChannel)
                }
            }

            listener?.onListen()

            if (showPlayer) {
                // The wrapper forwards to the caller's listener; a null result makes
                // showPlayerMusic open PlayerActivity with list id 0.
                showPlayerMusic(context, radioChannel, object: PlayerSystemServiceShowForRadioListener {
                    override fun getPlayerRadioIntent(context: Context, radioChannel: RadioChannel): Intent? {
                        return listener?.getPlayerRadioIntent(context, radioChannel)
                    }
                })
            }
            // This fires after the player screen may already have been launched, and only on the
            // allowed path.
            listener?.onListenRadioSuccess()
        } else {
            listener?.onCannotAccess()
        }
    }

    /**
     * A null listener opens nothing; with a non-null listener, a null radioChannel throws a
     * NullPointerException from the !! before any intent is built.
     */
    fun showPlayerMusic(context: Context?, radioChannel: RadioChannel?, listener: PlayerSystemServiceShowForRadioListener?) {
        if (context == null) {
            return
        }

        listener?.let {
            var intent = listener?.getPlayerRadioIntent(context, radioChannel!!)
            if (null == intent) {
                context.startActivity(PlayerActivity.newIntent(context, 0L))
            } else {
                context.startActivity(intent)
            }
        }
    }
}
