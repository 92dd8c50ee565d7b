/*
 * Runs the app's audio download queue as a started foreground service, one item at a time. Callers
 * use the companion helpers, which pack an Action and ids into an Intent; onStartCommand applies
 * it to DownloadQueueSystemService (add, stop, stop all) and makes sure a one-second Timer is
 * running. On each tick, while no download is running and a network is allowed,
 * processCurrentDownload takes the first available queue entry. It streams catalog chapters and
 * news audio over HTTP with OkHttp on the timer thread, or hands "audio-findaway" chapters to the
 * AudioEngine download engine, whose events come back through onNext and onError. Every state
 * change goes through setStateAndNotify, which writes the queue entry and posts an EventBus event.
 * The downloadRunning flag is shared by the timer, processCurrentDownload and the engine
 * callbacks, and the service stops itself once the queue is empty.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.enums.OkHttpTagEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByNewsItemId
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Download
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.MyProductChapter
import com.brisatia.domain.ReferenceProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.FindawayHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.FindawayLicenceRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.FindawaySystemService
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.text.StringHelper
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import io.audioengine.mobile.AudioEngine
import io.audioengine.mobile.DownloadEvent
import io.audioengine.mobile.DownloadRequest

import java.io.File
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

import okio.buffer
import okio.sink

import org.greenrobot.eventbus.EventBus

import rx.Observer
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * Implements Observer<DownloadEvent> so that it can subscribe itself to the Findaway download
 * engine's event stream; onNext, onError and onCompleted are those callbacks, not Service
 * lifecycle methods.
 */
class DownloadBackgroundService : Service(), Observer<DownloadEvent> {

    init {
        Logger.i("[DownloadBackgroundService : init]")
    }

    /**
     * Period of the download starter timer in milliseconds; it is converted to Long when passed to
     * Timer.schedule.
     */
    private val TIMER_INTERVAL = 1000
    /**
     * Set to true by the timer just before processCurrentDownload, and checked on every tick so
     * that only one item is handled at a time. The HTTP paths clear it before returning. After a
     * Findaway START request it stays true until onNext or onError clears it, which keeps the
     * timer from starting a second download meanwhile.
     */
    private var downloadRunning: Boolean = false
    /**
     * Null when no timer exists; setupDownloadStarterTimer only creates one in that case, and
     * cancelTimerDownloadStarter sets it back to null.
     */
    private var timerDownloadStarter: Timer? = null
    /**
     * Kept in fields during an HTTP transfer so that terminate, through cancelRequestCall, can
     * cancel the blocking call from another thread; both are set to null once the transfer ends or
     * fails.
     */
    private var client: OkHttpClient? = null
    private var call: Call? = null
    /**
     * Subscription to the engine events of the latest Findaway request. processCurrentDownload
     * unsubscribes the old one before a new START request, so onNext only receives events for the
     * chapter being started.
     */
    private var findawaySubscription: Subscription? = null
    /**
     * Catalog id for which AppEvents.onProductDownload last fired, 0 at first. While a whole
     * product is downloaded chapter by chapter, the event fires only for the first chapter: with
     * ten chapters of catalog 55, the first pass stores 55 and the next nine passes find it equal
     * and skip.
     */
    private var latestProductDownloaded: Long = 0

    /**
     * The queue is looked up before addCatalogItem, and the ON_QUEUE state and event are applied
     * to the entry found by that earlier lookup. The actual download starts later, on a timer
     * tick.
     */
    private fun downloadAdd(catalogId: Long, catalogType: String?, chapterId: Long, listId: Long, engine: String?) {
        Logger.d("[DownloadBackgroundService : downloadAdd]")
        val isOnQueue = DownloadQueueSystemService.getByCatalogItem(catalogId, catalogType, chapterId, listId, engine)
        DownloadQueueSystemService.addCatalogItem(catalogId, catalogType, chapterId, listId, engine)
        setStateAndNotify(isOnQueue, DownloadStateEnum.ON_QUEUE)
    }

    /**
     * Only queues the news item; unlike downloadAdd, no state is set and no event is posted here.
     */
    private fun downloadAddForNews(newsItemId: Long, listId: Long) {
        Logger.d("[DownloadBackgroundService : downloadAddForNews]")
        DownloadQueueSystemService.addNewsItem(newsItemId, listId)
    }

    /**
     * Stops one queue entry, with a path chosen by the engine of the product found through the
     * entry's itemId and list-id. For "audio-findaway" a CANCEL request is sent for the chapter in
     * currentSubItemId and the entry is left on the queue; its outcome arrives through onNext. For
     * any other engine the entry gets its final state and is removed at once. That state is not
     * DOWNLOADING, so an HTTP loop running on the timer thread for this entry sees the change on
     * its next chunk and stops.
     */
    private fun stopDownload(queueItemId: String?) {
        Logger.d("[DownloadBackgroundService : stopDownload]")
        val queueItem = DownloadQueueSystemService.getByQueueItemId(queueItemId)
        val product = MyProductRepository.findWithProductByCatalogIdAndListId(
            queueItem.itemId,
            getListId(queueItem)
        )
        val engine = product?.product?.engine

        if (engine == "audio-findaway") {
            val chapter = MyProductChapterRepository.findByChapterId(
                DownloadQueueSystemService.getByQueueItemId(queueItemId).currentSubItemId
            )
            // An engineData without "book_id" gives an empty book id.
            val bookId = product?.product?.engineData?.get("book_id") ?: ""
            val partNumber = FindawayHelper.getPartNumber(chapter.productChapter).toInt()
            val chapterNumber = FindawayHelper.getChapterNumber(chapter.productChapter).toInt()

            // If the player has no Findaway engine, the safe calls skip both the submit and the
            // subscription, and nothing more happens for this entry.
            val findawayEngine = Application.instance.playerData.getAudioEngineFindaway()
            val downloadEngine = findawayEngine?.downloadEngine

            val licence = FindawayLicenceRepository.findByCatalogId(queueItem.itemId)

            val downloadRequest = DownloadRequest.create(
                bookId,
                partNumber,
                chapterNumber,
                licence.licence,
                DownloadRequest.Action.CANCEL,
                DownloadRequest.Type.SINGLE,
                false
            )
            downloadEngine?.submit(downloadRequest)

            // Events of the cancel request go to onNext, where 40004 moves the entry to
            // NOT_ON_QUEUE and removes it.
            findawaySubscription =
                downloadEngine?.events(downloadRequest.id)
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(this)
        } else {
            // The flag is cleared right away on this path, so the next tick can start the
            // following entry without waiting for the transfer loop to notice the cancellation.
            downloadRunning = false
            // An entry with at least one finished sub item, say 3 of 10 chapters, becomes
            // DOWNLOADED_PARTIAL; with none it goes back to NOT_ON_QUEUE.
            if (queueItem.subItemsTotalDownloaded > 0) {
                setStateAndNotify(queueItem, DownloadStateEnum.DOWNLOADED_PARTIAL)
            } else {
                setStateAndNotify(queueItem, DownloadStateEnum.NOT_ON_QUEUE)
            }

            // Removed only after the notification, so the event still carries the entry as it was
            // read before the removal.
            DownloadQueueSystemService.remove(queueItemId)
        }
    }

    /**
     * Reads the list id stored as text under "list-id" in the entry's extData, so "42" gives 42
     * and a missing key gives -1. A value that is not numeric makes toLong throw
     * NumberFormatException.
     */
    private fun getListId(queueItem: DownloadQueueItem): Long {
        val listIdString = queueItem.extData["list-id"]

        return if (listIdString != null) {
            listIdString.toLong()
        } else {
            -1
        }
    }

    /**
     * One failing item does not stop the others. Afterwards the Findaway subscription is dropped,
     * so events from the cancelled requests no longer reach onNext, and the items still on the
     * queue are removed here.
     */
    private fun stopAllDownloads() {
        Logger.d("[DownloadBackgroundService : stopAllDownloads]")

        // First pass: each entry goes through stopDownload. A failure on one is printed and the
        // loop moves to the next.
        DownloadQueueSystemService.getAll().forEach {
            try {
                stopDownload(it.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findawaySubscription?.unsubscribe()
        findawaySubscription = null

        // Second pass over whatever is still queued. This covers Findaway entries, which
        // stopDownload leaves in place, and entries whose stop threw. They get the same partial or
        // not-on-queue rule and are removed.
        DownloadQueueSystemService.getAll().forEach {
            try {
                if (it.subItemsTotalDownloaded > 0) {
                    setStateAndNotify(it, DownloadStateEnum.DOWNLOADED_PARTIAL)
                } else {
                    setStateAndNotify(it, DownloadStateEnum.NOT_ON_QUEUE)
                }
                DownloadQueueSystemService.remove(it.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // With the queue now empty, the next tick finds nothing to start and terminates the
        // service.
        downloadRunning = false
    }

    /**
     * Handles the first available queue entry for one tick, on the timer thread while the
     * service's monitor is held. A catalog entry downloads a single chapter: either the requested
     * one, or for a whole product (subItemId 0) the next chapter not yet downloaded. A news entry
     * downloads its single audio file. Each step reads the entry again by id, so values written
     * earlier, such as currentSubItemId or the state, are seen by later steps and carried in the
     * events. Every HTTP outcome ends with downloadRunning false. The Findaway branch returns with
     * it still true, and the engine callbacks clear it.
     */
    private fun processCurrentDownload() {
        val queueItem = DownloadQueueSystemService.getFirstAvailableItem()
        val id = queueItem.id

        // An entry with itemId 0 is what the queue service returns when nothing is available, so
        // the flag is cleared and the tick does nothing else.
        if (DownloadQueueSystemService.getByQueueItemId(id).itemId == 0L) {
            Logger.d("[DownloadBackgroundService : processCurrentDownload] Download queue is empty")
            downloadRunning = false
            return
        }

        if (DownloadQueueSystemService.getByQueueItemId(id).downloadItemType == "catalog") {
            // currentSubItemId starts equal to subItemId, so the PROCESSING event below already
            // has the right level. A whole product (0) posts a catalog-level event, and a
            // requested chapter, say 77, posts a chapter-level event.
            DownloadQueueSystemService.updateCurrentSubItemId(
                id,
                DownloadQueueSystemService.getByQueueItemId(id).subItemId
            )
            Logger.d("[DownloadBackgroundService : processCurrentDownload] Starting a new catalog item download")

            setStateAndNotify(
                DownloadQueueSystemService.getByQueueItemId(id),
                DownloadStateEnum.PROCESSING
            )

            // The product is first added remotely under the entry's list id with the customer
            // token, then its data is refreshed. Either call failing ends the entry with ERROR and
            // removes it.
            val addResult = MyProductSystemService.add(
                DownloadQueueSystemService.getByQueueItemId(id).itemId,
                getListId(DownloadQueueSystemService.getByQueueItemId(id)),
                CustomerHelper.getToken()
            )
            if (!addResult.added) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error while adding product to favorites")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            // The refresh loads the product and chapter data that the repository lookups below
            // depend on.
            val updateFromRemoteResult = MyProductSystemService.updateFromRemote(
                DownloadQueueSystemService.getByQueueItemId(id).itemId,
                DownloadQueueSystemService.getByQueueItemId(id).itemType,
                CustomerHelper.getToken()
            )
            if (!updateFromRemoteResult.updated) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error while updating product data")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            val product = MyProductRepository.findWithProductByCatalogIdAndListId(
                DownloadQueueSystemService.getByQueueItemId(id).itemId,
                getListId(DownloadQueueSystemService.getByQueueItemId(id))
            )
            // An id of 0 on the list record or on its product means the local lookup found
            // nothing.
            if (product.id == 0L || product.product.id == 0L) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Cannot find My Product or Product data on local database")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            val chapter: MyProductChapter

            // A product already flagged as downloaded is reported DOWNLOADED and dropped without
            // touching any chapter.
            if (product.downloaded) {
                Logger.i("[DownloadBackgroundService : processCurrentDownload] Product was fully downloaded")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.DOWNLOADED
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            // Only products whose media type is "listen" are handled; any other type ends with
            // ERROR.
            if (ProductHelper.getProductMediaType(product.product) != "listen") {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Only audio download is supported")
                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            // A whole-product entry: the chapter is the first with downloaded false, in the
            // sequence order given by the flag. The flag is true only when chapterSequenceOrder is
            // "asc", and it is passed to the repository as-is.
            if (DownloadQueueSystemService.getByQueueItemId(id).subItemId == 0L) {
                val orderInverse = product.product.chapterSequenceOrder == "asc"
                chapter = MyProductChapterRepository.findFirstByCatalogIdAndDownloadedOrderBySequence(
                    DownloadQueueSystemService.getByQueueItemId(id).itemId,
                    false,
                    orderInverse
                )
                // When no undownloaded chapter is left, the product is finished. The entry is
                // marked DOWNLOADED and removed, which is how a whole-product entry leaves the
                // queue once its last chapter is stored.
                if (chapter.id <= 0) {
                    Logger.i("[DownloadBackgroundService : processCurrentDownload] Product was fully downloaded")

                    //Garantir que mesmo que o produto não tenha sido finalizado no loop de download, ele será
                    MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(
                        DownloadQueueSystemService.getByQueueItemId(id).itemId
                    )

                    setStateAndNotify(
                        DownloadQueueSystemService.getByQueueItemId(id),
                        DownloadStateEnum.DOWNLOADED
                    )

                    DownloadQueueSystemService.remove(id)
                    downloadRunning = false
                    return
                }

                if (latestProductDownloaded != product.product.catalogId) {
                    latestProductDownloaded = product.product.catalogId

                    AppEvents.onProductDownload(
                        ReferenceProduct(
                            product.product.catalogId,
                            product.product.catalogType,
                            product.product.title,
                            product.product.analyticsCategoryName,
                            product.product.analyticsSubcategoryName
                        )
                    )
                }
            } else {
                // A requested chapter: it is looked up by id, and an id of 0 or less means it is
                // not in the local database, which ends the entry with ERROR.
                chapter = MyProductChapterRepository.findByChapterId(
                    DownloadQueueSystemService.getByQueueItemId(id).subItemId
                )
                if (chapter.id <= 0) {
                    Logger.e("[DownloadBackgroundService : processCurrentDownload] The chapter was not found on local database")

                    setStateAndNotify(
                        DownloadQueueSystemService.getByQueueItemId(id),
                        DownloadStateEnum.ERROR,
                        Kite.string[R.string.error_generic_request]
                    )

                    DownloadQueueSystemService.remove(id)
                    downloadRunning = false
                    return
                }

                // Both chapter analytics events fire on every pass through this branch, with no
                // check like the one kept in latestProductDownloaded.
                AppEvents.onProductChapterDownload(
                    ReferenceProduct(
                        product.product.catalogId,
                        product.product.catalogType,
                        product.product.title,
                        product.product.analyticsCategoryName,
                        product.product.analyticsSubcategoryName
                    )
                )
                AppEvents.onProductEpisodeDownload(
                    ReferenceProduct(
                        product.product.catalogId,
                        product.product.catalogType,
                        product.product.title,
                        product.product.analyticsCategoryName,
                        product.product.analyticsSubcategoryName
                    ),
                    chapter.productChapter.title
                )
            }

            // From here on, currentSubItemId names the chapter being transferred. The Download
            // record, the downloaded flag, onNext and the chapter-level events all read it.
            DownloadQueueSystemService.updateCurrentSubItemId(
                id,
                chapter.chapterId
            )

            // A chapter that is already stored ends the entry as DOWNLOADED without any transfer.
            if (chapter.downloaded) {
                Logger.i("[DownloadBackgroundService : processCurrentDownload] Chapter was downloaded")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.DOWNLOADED
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            //Garantir que o produto tá atualizado a quantidade de capítulos e baixados
            MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(
                DownloadQueueSystemService.getByQueueItemId(id).itemId
            )

            // Findaway chapters are downloaded by the AudioEngine instead of over HTTP. This
            // branch makes sure a session and a licence exist, then submits a START request and
            // returns.
            if (product.product.engine == "audio-findaway") {
                // A cached session is used when present; otherwise a session is fetched remotely.
                // In both cases the engine is initialised with the session only if it is not
                // initialised yet.
                var sessionId = SharedDataHelper.getFindawaySession()
                if (sessionId.isNullOrEmpty()) {
                    val result = FindawaySystemService.getSession(true, CustomerHelper.getToken(), true)
                    if (result.response.success) {
                        sessionId = result.session
                        if (!AudioEngine.initialized()) {
                            Application.instance.playerData.initFindawayWithSession(sessionId, true)
                        }
                    }
                } else {
                    if (!AudioEngine.initialized()) {
                        Application.instance.playerData.initFindawayWithSession(sessionId, true)
                    }
                }

                // If there is still no session after the remote attempt, the entry ends with ERROR
                // and the notification goes back to the processing message.
                if (sessionId.isNullOrEmpty()) {
                    setStateAndNotify(
                        DownloadQueueSystemService.getByQueueItemId(id),
                        DownloadStateEnum.ERROR,
                        Kite.string[R.string.error_generic_request]
                    )

                    DownloadQueueSystemService.remove(id)
                    updateNotification(Kite.string[R.string.notification_message_download_processing])
                    downloadRunning = false
                    return
                }

                // The licence is looked up locally by catalog id. If it is missing, it is
                // requested remotely and the repository is read again. An id still 0 after that
                // ends the entry with ERROR.
                var licence = FindawayLicenceRepository.findByCatalogId(DownloadQueueSystemService.getByQueueItemId(id).itemId)
                if (licence.id == 0L) {
                    FindawaySystemService.getLicence(DownloadQueueSystemService.getByQueueItemId(id).itemId, CustomerHelper.getToken(), true)
                    licence = FindawayLicenceRepository.findByCatalogId(DownloadQueueSystemService.getByQueueItemId(id).itemId)
                }

                if (licence.id == 0L) {
                    setStateAndNotify(
                        DownloadQueueSystemService.getByQueueItemId(id),
                        DownloadStateEnum.ERROR,
                        Kite.string[R.string.error_generic_request]
                    )

                    DownloadQueueSystemService.remove(id)
                    updateNotification(Kite.string[R.string.notification_message_download_processing])
                    downloadRunning = false
                    return
                }

                // Progress is reset to 0 before DOWNLOADING is announced, so listeners do not show
                // the previous entry's percentage.
                DownloadQueueSystemService.updateProgress(id, 0)
                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.DOWNLOADING
                )

                updateNotification(Kite.string[R.string.notification_message_download_running])

                val findawayEngine = Application.instance.playerData.getAudioEngineFindaway()
                val downloadEngine = findawayEngine?.downloadEngine

                // Book, part and chapter numbers identify the chapter to the engine, derived the
                // same way as in stopDownload.
                val bookId = product.product.engineData?.get("book_id") ?: ""
                val chapterNumber = FindawayHelper.getChapterNumber(chapter.productChapter).toInt()
                val partNumber = FindawayHelper.getPartNumber(chapter.productChapter).toInt()

                // The previous subscription is dropped before the new request, so events of an
                // earlier request stop reaching onNext.
                findawaySubscription?.unsubscribe()
                findawaySubscription = null

                val downloadRequest = DownloadRequest.create(
                    bookId,
                    partNumber,
                    chapterNumber,
                    licence.licence,
                    DownloadRequest.Action.START,
                    DownloadRequest.Type.SINGLE,
                    false
                )
                downloadEngine?.submit(downloadRequest)

                findawaySubscription =
                    downloadEngine?.events(downloadRequest.id)
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(this)

                // Returns with downloadRunning still true. The tick ends here, and later ticks
                // skip until onNext (saved, already done, cancelled) or onError clears the flag.
                return
            }

            // The chapter file URL is URI-decoded. The target folder comes from the product's
            // catalog id, and the file name is taken from the URL.
            val fileUrl = StringHelper.decodeUri(chapter.productChapter.fileUrl)
            val filesDir = EnvironmentHelper.getAudioDir(product.catalogId, false)
            val filename = FileHelper.getFilenameFromUrl(fileUrl)

            // If any of URL, folder or file name is empty, the entry ends with ERROR before any
            // network access.
            if (fileUrl.isEmpty() ||
                filesDir.isEmpty() ||
                filename.isEmpty()
            ) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Download file data is invalid")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            // createDir runs before the file is opened, because target.sink() needs the parent
            // folder to exist.
            val target = File(filesDir, filename)

            //Garantir a existência do diretório
            FileHelper.createDir(filesDir)

            Logger.d(
                java.lang.String.format(
                    Locale.getDefault(),
                    "[DownloadBackgroundService : processCurrentDownload] Download directory: %s",
                    filesDir
                )
            )
            Logger.d(
                java.lang.String.format(
                    Locale.getDefault(),
                    "[DownloadBackgroundService : processCurrentDownload] Download target file: %s",
                    target.path
                )
            )

            DownloadQueueSystemService.updateProgress(id, 0)
            setStateAndNotify(
                DownloadQueueSystemService.getByQueueItemId(id),
                DownloadStateEnum.DOWNLOADING
            )

            try {
                updateNotification(Kite.string[R.string.notification_message_download_running])

                // A new client is built for each transfer and follows redirects, including ones
                // that switch between http and https.
                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.followRedirects(true)
                clientBuilder.followSslRedirects(true)
                client = clientBuilder.build()

                val request: Request = Request.Builder()
                    .url(fileUrl)
                    .tag(OkHttpTagEnum.DOWNLOAD_SERVICE.toString())
                    .build()

                // execute() blocks the timer thread until the headers arrive. The call is kept in
                // a field so that cancelRequestCall can cancel it; a cancelled call makes execute
                // or the reads below throw IOException, which the catch turns into ERROR.
                call = client!!.newCall(request)
                val response = call!!.execute()
                // A non-2xx status closes the response and throws, so it is handled by the same
                // catch as network errors.
                if (!response.isSuccessful) {
                    response.close()
                    throw java.io.IOException("Unexpected HTTP status " + response.code)
                }
                val body = response.body

                val length = body!!.contentLength()
                val source = body.source()
                // source.read writes straight into the file sink's own buffer, and emit() then
                // moves the complete segments to the file. Memory use stays around one chunk, with
                // no extra copy.
                val output = target.sink().buffer()
                var downloaded: Long = 0
                val buffer = output.buffer
                var readCount: Long
                var canceled = false

                // Reads at most 8192 bytes per pass; read returns -1 at the end of the body.
                while (source.read(buffer, 8192).also { readCount = it } != -1L) {
                    // Cancellation is polled on each chunk. Once stopDownload, or anything else,
                    // moves the entry out of DOWNLOADING, the loop breaks.
                    if (DownloadQueueSystemService.getByQueueItemId(id).state != DownloadStateEnum.DOWNLOADING) {
                        canceled = true
                        break
                    }

                    output.emit()

                    downloaded += readCount

                    // Progress is written only when the queue service says the last update has
                    // expired, which limits queue writes and events. The value is an integer
                    // percentage, multiplied before dividing: 500000 of 2000000 bytes gives 100 *
                    // 500000 / 2000000 = 25.
                    if (DownloadQueueSystemService.isLatestProgressUpdateExpired(id)) {
                        DownloadQueueSystemService.updateProgress(id, (100 * downloaded / length).toInt())

                        // The state is already DOWNLOADING, so only the event is posted, carrying
                        // the new progress.
                        notifyState(
                            DownloadQueueSystemService.getByQueueItemId(id),
                            DownloadStateEnum.DOWNLOADING
                        )
                    }
                }

                // flush writes the bytes still buffered after the last emit, before the file is
                // closed.
                output.flush()
                output.close()
                source.close()

                client = null
                call = null

                // When the transfer was stopped, NOT_ON_QUEUE is announced and the method returns
                // before any Download record or downloaded flag is written.
                if (canceled) {
                    setStateAndNotify(
                        DownloadQueueSystemService.getByQueueItemId(id),
                        DownloadStateEnum.NOT_ON_QUEUE
                    )

                    downloadRunning = false
                    return
                }

                Logger.d(
                    java.lang.String.format(
                        "[DownloadBackgroundService : processCurrentDownload] Download saved on: %s",
                        target
                    )
                )

                // A Download record is inserted only when none exists yet for this catalog id and
                // chapter, so downloading the same chapter again does not add a second row. It is
                // tagged "audio-brisatia" and keeps the file URL under "file-url".
                val downloadRegister = DownloadRepository.findByCatalogIdAndChapterId(
                    DownloadQueueSystemService.getByQueueItemId(id).itemId,
                    DownloadQueueSystemService.getByQueueItemId(id).currentSubItemId
                )
                if (downloadRegister.id == 0L) {
                    DownloadRepository.insert(
                        Download(
                            0,
                            "catalog",
                            product.product.catalogId,
                            product.product.catalogType,
                            DownloadQueueSystemService.getByQueueItemId(id).currentSubItemId,
                            0,
                            "audio-brisatia",
                            hashMapOf("file-url" to fileUrl),
                            0,
                            true,
                            DateTime.getCurrentDateTime()
                        )
                    )
                }

                // Marking the chapter as downloaded is what the first-undownloaded query checks.
                // On the next tick, a whole-product entry therefore moves on to the following
                // chapter.
                MyProductChapterRepository.setDownloadedByChapterId(
                    DownloadQueueSystemService.getByQueueItemId(id).currentSubItemId,
                    true
                )

                //Garantir que o produto tá atualizado a quantidade de capítulos e baixados
                MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(
                    DownloadQueueSystemService.getByQueueItemId(id).itemId
                )

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.DOWNLOADED
                )

                // updateCounter returns the entry with its counters updated. Only when that entry
                // comes back DOWNLOADED is the whole item reported finished and removed; otherwise
                // it stays queued for its next chapter.
                val queueItemCounter = DownloadQueueSystemService.updateCounter(id)
                if (queueItemCounter.state == DownloadStateEnum.DOWNLOADED) {
                    // Copy without sub item ids, so the catalog-level event is posted
                    val downloadQueueItem = DownloadQueueItem(
                        queueItemCounter.id,
                        queueItemCounter.downloadItemType,
                        queueItemCounter.state,
                        queueItemCounter.itemId,
                        queueItemCounter.itemType,
                        0,
                        0,
                        queueItemCounter.subItemsTotal,
                        queueItemCounter.subItemsTotalDownloaded,
                        queueItemCounter.progress,
                        queueItemCounter.latestProgressUpdate,
                        queueItemCounter.errorMessage,
                        queueItemCounter.url,
                        queueItemCounter.extData,
                        queueItemCounter.engine
                    )

                    setStateAndNotify(downloadQueueItem, DownloadStateEnum.DOWNLOADED)
                    DownloadQueueSystemService.remove(id)
                }
            } catch (e: java.lang.Exception) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error when download file")

                client = null
                call = null

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
            }

            updateNotification(Kite.string[R.string.notification_message_download_processing])
            downloadRunning = false
            return
        }

        // News entries have no chapters. One audio file is downloaded per news item, and the entry
        // is always removed on success.
        if (DownloadQueueSystemService.getByQueueItemId(id).downloadItemType == "news") {
            Logger.d("[DownloadBackgroundService : processCurrentDownload] Starting a new news item download")

            setStateAndNotify(
                DownloadQueueSystemService.getByQueueItemId(id),
                DownloadStateEnum.PROCESSING
            )

            // The news item is added remotely to the customer's news list first. Failure ends the
            // entry with ERROR, as for catalog items.
            val addResult = MyNewsSystemService.add(
                DownloadQueueSystemService.getByQueueItemId(id).itemId,
                CustomerHelper.getToken()
            )
            if (!addResult.added) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error while adding product to news list")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            val newsItem = MyNewsItemRepository.findByNewsItemId(
                DownloadQueueSystemService.getByQueueItemId(id).itemId
            )
            if (newsItem.id == 0L || newsItem.newsItem.id == 0L) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Cannot find My News Item or News Item data on local database")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            // A news item already flagged as downloaded is reported DOWNLOADED and dropped with no
            // transfer.
            if (newsItem.downloaded) {
                Logger.i("[DownloadBackgroundService : processCurrentDownload] News Item was fully downloaded")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.DOWNLOADED
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            // Unlike the chapter URL, the news audio URL is used without URI decoding. The folder
            // is chosen per news item id.
            val fileUrl = newsItem.newsItem.audioUrl
            val filesDir = EnvironmentHelper.getNewsAudioDir(newsItem.newsItemId)
            val filename = FileHelper.getFilenameFromUrl(fileUrl)

            if (fileUrl.isEmpty() ||
                filesDir.isEmpty() ||
                filename.isEmpty()
            ) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Download file data is invalid")

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
                downloadRunning = false
                return
            }

            val target = File(filesDir, filename)

            //Garantir a existência do diretório
            FileHelper.createDir(filesDir)

            Logger.d(
                java.lang.String.format(
                    Locale.getDefault(),
                    "[DownloadBackgroundService : processCurrentDownload] Download directory: %s",
                    filesDir
                )
            )
            Logger.d(
                java.lang.String.format(
                    Locale.getDefault(),
                    "[DownloadBackgroundService : processCurrentDownload] Download target file: %s",
                    target.path
                )
            )

            DownloadQueueSystemService.updateProgress(id, 0)
            setStateAndNotify(
                DownloadQueueSystemService.getByQueueItemId(id),
                DownloadStateEnum.DOWNLOADING
            )

            try {
                updateNotification(Kite.string[R.string.notification_message_download_running])

                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.followRedirects(true)
                clientBuilder.followSslRedirects(true)
                client = clientBuilder.build()

                val request: Request = Request.Builder()
                    .url(fileUrl)
                    .tag(OkHttpTagEnum.DOWNLOAD_SERVICE.toString())
                    .build()

                call = client!!.newCall(request)
                val response = call!!.execute()
                if (!response.isSuccessful) {
                    response.close()
                    throw java.io.IOException("Unexpected HTTP status " + response.code)
                }
                val body = response.body

                val length = body!!.contentLength()
                val source = body.source()
                val output = target.sink().buffer()
                var downloaded: Long = 0
                val buffer = output.buffer
                var readCount: Long
                var canceled = false

                // The same chunked copy as for chapters: 8192 bytes per read, cancellation polled
                // per chunk, and throttled integer percentages.
                while (source.read(buffer, 8192).also { readCount = it } != -1L) {
                    if (DownloadQueueSystemService.getByQueueItemId(id).state != DownloadStateEnum.DOWNLOADING) {
                        canceled = true
                        break
                    }

                    output.emit()

                    downloaded += readCount

                    if (DownloadQueueSystemService.isLatestProgressUpdateExpired(id)) {
                        DownloadQueueSystemService.updateProgress(
                            id,
                            (100 * downloaded / length).toInt()
                        )

                        // Here setStateAndNotify is used, so DOWNLOADING is written to the queue
                        // again along with the event.
                        setStateAndNotify(
                            DownloadQueueSystemService.getByQueueItemId(id),
                            DownloadStateEnum.DOWNLOADING
                        )
                    }
                }

                output.flush()
                output.close()
                source.close()

                client = null
                call = null

                if (canceled) {
                    setStateAndNotify(
                        DownloadQueueSystemService.getByQueueItemId(id),
                        DownloadStateEnum.NOT_ON_QUEUE
                    )

                    downloadRunning = false
                    return
                }

                Logger.d(
                    java.lang.String.format(
                        "[DownloadBackgroundService : processCurrentDownload] Download saved on: %s",
                        target
                    )
                )

                // A record is inserted only if none exists for this news item. It has type "news",
                // zero catalog and chapter ids, an empty engine, and the file URL under
                // "file-url".
                val download =
                    DownloadRepository.findByNewsItemId(
                        DownloadQueueSystemService.getByQueueItemId(
                            id
                        ).itemId
                    )
                if (download.id == 0L) {
                    val newDownload = Download(
                        0,
                        "news",
                        0,
                        "",
                        0,
                        DownloadQueueSystemService.getByQueueItemId(id).itemId,
                        "",
                        hashMapOf("file-url" to fileUrl),
                        0,
                        true,
                        DateTime.getCurrentDateTime()
                    )

                    DownloadRepository.insert(newDownload)
                }

                // Setting this flag makes a later request for the same news item end at the
                // already-downloaded check without a transfer.
                MyNewsItemRepository.setDownloadedByNewsItemId(
                    DownloadQueueSystemService.getByQueueItemId(id).itemId,
                    true
                )

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.DOWNLOADED
                )

                DownloadQueueSystemService.remove(id)
            } catch (e: java.lang.Exception) {
                Logger.e("[DownloadBackgroundService : processCurrentDownload] Error when download file")

                client = null
                call = null

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.ERROR,
                    Kite.string[R.string.error_generic_request]
                )

                DownloadQueueSystemService.remove(id)
            }

            updateNotification(Kite.string[R.string.notification_message_download_processing])
            downloadRunning = false
            return
        }
    }

    /**
     * Writes the new state to the stored entry by id, and the error message only when one is
     * given; a null message leaves the stored one untouched. It then posts the event with the item
     * as passed in and the new state as its own argument.
     */
    private fun setStateAndNotify(
        queueItem: DownloadQueueItem,
        state: DownloadStateEnum,
        errorMessage: String? = null
    ) {
        DownloadQueueSystemService.updateState(queueItem.id, state)
        if (errorMessage != null) {
            DownloadQueueSystemService.updateErrorMessage(queueItem.id, errorMessage)
        }

        notifyState(queueItem, state)
    }

    /**
     * Chooses the event class that listeners match on. News entries post the news-item event.
     * Catalog entries with both currentSubItemId and subItemId at 0 or below post the catalog
     * event, and all other catalog entries post the chapter event. For example, a whole product
     * (subItemId 0) with chapter 77 current posts the chapter event, while the copy with zeroed
     * ids made on completion posts the catalog event.
     */
    private fun notifyState(
        queueItem: DownloadQueueItem,
        state: DownloadStateEnum
    ) {
        if (queueItem.downloadItemType == "news") {
            EventBus.getDefault().post(
                EventDownloadQueueItemStateChangedByNewsItemId(
                    state,
                    queueItem
                )
            )
        } else {
            when {
                queueItem.currentSubItemId <= 0 && queueItem.subItemId <= 0 -> {
                    EventBus.getDefault().post(
                        EventDownloadQueueItemStateChangedByCatalogId(
                            state,
                            queueItem
                        )
                    )
                }
                else -> {
                    EventBus.getDefault().post(
                        EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
                            state,
                            queueItem
                        )
                    )
                }
            }
        }
    }

    /**
     * Entry points for other components. Each builds an Intent whose "action" extra and keys must
     * match what onStartCommand reads, then starts the service through
     * Application.startServiceOrForegroundService.
     */
    companion object {
        fun actionAdd(
            context: Context,
            catalogId: Long,
            catalogType: String,
            chapterId: Long,
            listId: Long,
            engine: String
        ) {
            Logger.d("[DownloadBackgroundService : actionAdd]")

            val intent = Intent(context, DownloadBackgroundService::class.java)
            // Action is an enum, and so Serializable, which lets it travel as an extra;
            // onStartCommand reads it back with getSerializableExtra.
            intent.putExtra("action", Action.ADD)
            intent.putExtra("catalogId", catalogId)
            intent.putExtra("catalogType", catalogType)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("listId", listId)
            intent.putExtra("engine", engine)

            Application.instance.startServiceOrForegroundService(intent)
        }

        fun actionAddForNews(
            context: Context,
            newsItemId: Long,
            listId: Long
        ) {
            Logger.d("[DownloadBackgroundService : actionAddForNews]")

            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.ADD_FOR_NEWS)
            intent.putExtra("newsItemId", newsItemId)
            intent.putExtra("listId", listId)

            Application.instance.startServiceOrForegroundService(intent)
        }

        fun actionStop(context: Context, id: String) {
            Logger.d("[DownloadBackgroundService : actionStop]")

            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.STOP)
            intent.putExtra("id", id)

            Application.instance.startServiceOrForegroundService(intent)
        }

        fun actionStopAll(context: Context) {
            Logger.d("[DownloadBackgroundService : actionStopAll]")

            val intent = Intent(context, DownloadBackgroundService::class.java)
            intent.putExtra("action", Action.STOP_ALL)

            Application.instance.startServiceOrForegroundService(intent)
        }
    }

    /**
     * The commands onStartCommand understands. Starting the service with no action, or an unknown
     * one, still sets up the timer.
     */
    enum class Action {
        ADD,
        ADD_FOR_NEWS,
        STOP,
        STOP_ALL
    }

    /**
     * Moves the service into the foreground before anything else, since a service started as a
     * foreground service must call startForeground soon after starting. Then it applies the
     * command. Missing numeric extras default to 0.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.i("[DownloadBackgroundService : onStartCommand]")

        createNotificationAndStartForeground()

        // After a START_STICKY restart the system may pass a null intent. Then no command runs,
        // and only the timer is set up again, which picks up whatever is still queued.
        intent?.let {
            // Android 13 and later use the typed getSerializableExtra. Older versions use the
            // deprecated form with a safe cast, so a missing or foreign value becomes null and
            // falls into the empty branch.
            val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("action", Action::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("action") as? Action
            }
            when (action) {
                Action.ADD -> {
                    downloadAdd(
                        intent.getLongExtra("catalogId", 0),
                        intent.getStringExtra("catalogType"),
                        intent.getLongExtra("chapterId", 0),
                        intent.getLongExtra("listId", 0),
                        intent.getStringExtra("engine")
                    )
                }
                Action.ADD_FOR_NEWS -> {
                    downloadAddForNews(
                        intent.getLongExtra("newsItemId", 0),
                        intent.getLongExtra("listId", 0)
                    )
                }
                Action.STOP -> {
                    stopDownload(intent.getStringExtra("id"))
                }
                Action.STOP_ALL -> {
                    stopAllDownloads()
                }
                null -> {
                }
            }
        }

        // Called on every command, but only the first call creates a timer, because of the null
        // check.
        setupDownloadStarterTimer()

        // Asks the system to recreate the service if it is killed while queued work remains.
        return START_STICKY
    }

    /**
     * The Timer runs its task on a single background thread, first at once and then with a fixed
     * delay of TIMER_INTERVAL. A long HTTP transfer inside processCurrentDownload therefore holds
     * back later ticks until it returns. The qualified this@DownloadBackgroundService is needed
     * because a bare this inside the object is the TimerTask.
     */
    private fun setupDownloadStarterTimer() {
        if (timerDownloadStarter != null) return

        timerDownloadStarter = Timer()
        timerDownloadStarter?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@DownloadBackgroundService) {
                    if (downloadRunning) {
                        return
                    }
                    // The network check comes before the empty-queue check. When no allowed
                    // network is available, the service keeps running with its queue instead of
                    // terminating.
                    if (!Utils.canDownloadOnAnyNetwork()) {
                        return
                    }

                    // An empty queue ends the service from inside the tick. Cancelling the Timer
                    // from its own task lets the current run finish and stops any further runs.
                    if (DownloadQueueSystemService.isEmpty()) {
                        terminate()
                        return
                    }

                    downloadRunning = true
                    processCurrentDownload()
                }
            }
        }, 0, TIMER_INTERVAL.toLong())
    }

    /**
     * Android 8 and later need startForeground for a service started as a foreground service. A
     * failure there is logged and the service carries on in the background. With no network at
     * all, the foreground state and its notification are removed again at once.
     */
    private fun createNotificationAndStartForeground() {
        //Necessário para Android 8+ em diante
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = createNotification(Kite.string[R.string.notification_message_download])

            try {
                startForeground(NotificationEnum.DOWNLOAD.id, notification)
            } catch (e: Exception) {
                Logger.e("[DownloadBackgroundService : createNotificationAndStartForeground] Failed to start service (startForeground)")
                e.printStackTrace()
            }
        }

        if (!Utils.isNetworkAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }
        }
    }

    /**
     * Posts under the same notification id as startForeground, so the foreground notification's
     * text changes in place. It applies the same no-network rule as
     * createNotificationAndStartForeground.
     */
    private fun updateNotification(message: String) {
        val notification = createNotification(message)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NotificationEnum.DOWNLOAD.id, notification)

        if (!Utils.isNetworkAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }
        }
    }

    /**
     * Builds the notification on the download channel, with the app name as title, the given text
     * and the current theme's notification colour.
     */
    private fun createNotification(message: String): Notification {
        return NotificationCompat.Builder(this, ChannelEnum.DOWNLOAD_SERVICE.toString())
            .setContentTitle(Kite.string[R.string.app_name])
            .setAutoCancel(true)
            .setContentText(message)
            .setColor(Kite.color[Application.instance.appData.currentTheme.notificationBackgroundColor])
            .setSmallIcon(R.drawable.ic_notification)
            .build()
    }

    /**
     * Order matters here. The timer is cancelled first, so no new tick starts a download. The HTTP
     * call is cancelled next, so a blocked read throws and its thread stops. Then the notification
     * and the foreground state go, and stopSelf follows. When stopSelf later leads to onDestroy,
     * which calls this again, the timer and call fields are already null and those steps do
     * nothing.
     */
    private fun terminate() {
        Logger.i("[DownloadBackgroundService : terminate]")

        cancelTimerDownloadStarter()
        cancelRequestCall()
        removeDownloadsNotification()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }

        stopSelf()
    }

    /**
     * purge drops cancelled tasks from the timer's queue, and the null lets
     * setupDownloadStarterTimer create a fresh timer on a later start command.
     */
    private fun cancelTimerDownloadStarter() {
        timerDownloadStarter?.cancel()
        timerDownloadStarter?.purge()
        timerDownloadStarter = null
    }

    /**
     * Cancelling an OkHttp call makes a blocked execute or body read throw IOException on the
     * thread running the transfer.
     */
    private fun cancelRequestCall() {
        call?.cancel()
        call = null
    }

    override fun onDestroy() {
        Logger.i("[DownloadBackgroundService : onDestroy]")

        terminate()

        super.onDestroy()
    }

    /**
     * Called when the user removes the app's task. The service shuts down in the same way as when
     * the queue empties.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        Logger.d("[PlayerBackgroundService : onTaskRemoved]")

        terminate()

        super.onTaskRemoved(rootIntent)
    }

    /**
     * Only started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun removeDownloadsNotification() {
        Logger.d("[DownloadBackgroundService : removeDownloadsNotification]")
        val notificationManager = getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NotificationEnum.DOWNLOAD.id)
    }

    /**
     * Only logs; every state change for Findaway downloads is made in onNext and onError.
     */
    override fun onCompleted() {
        Logger.d("[DownloadBackgroundService : processCurrentDownloadForCatalogItem] Findaway complete")
    }

    /**
     * A failure of the engine's event stream marks the entry returned by getFirstAvailableItem as
     * ERROR and removes it. Clearing the flag lets the next tick start another entry.
     */
    override fun onError(e: Throwable) {
        Logger.e("[DownloadBackgroundService : processCurrentDownloadForCatalogItem] Findaway download error: ${e.message}")

        val queueItem = DownloadQueueSystemService.getFirstAvailableItem()
        val id = queueItem.id

        setStateAndNotify(
            DownloadQueueSystemService.getByQueueItemId(id),
            DownloadStateEnum.ERROR,
            Kite.string[R.string.error_generic_request]
        )

        DownloadQueueSystemService.remove(id)
        downloadRunning = false
    }

    /**
     * Handles engine events by their code for the entry returned by getFirstAvailableItem. An
     * event flagged as error ends that entry with ERROR. Codes not listed below are ignored and
     * leave downloadRunning as it is.
     */
    override fun onNext(downloadEvent: DownloadEvent?) {
        val code = downloadEvent?.code ?: 0
        val queueItem = DownloadQueueSystemService.getFirstAvailableItem()
        val id = queueItem.id

        if (downloadEvent == null) {
            return
        }

        if (downloadEvent.isError()) {
            setStateAndNotify(
                DownloadQueueSystemService.getByQueueItemId(id),
                DownloadStateEnum.ERROR,
                Kite.string[R.string.error_generic_request]
            )

            DownloadQueueSystemService.remove(id)
            downloadRunning = false
            return
        }

        when (code) {
            // Moves the entry to PROCESSING and posts the event.
            40000 -> {
                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.PROCESSING
                )
            }

            // Progress comes from the event's chapterPercentage, throttled by the same expiry
            // check as the HTTP loop.
            42000 -> {
                if (DownloadQueueSystemService.isLatestProgressUpdateExpired(id)) {
                    DownloadQueueSystemService.updateProgress(id, downloadEvent.chapterPercentage)

                    setStateAndNotify(
                        DownloadQueueSystemService.getByQueueItemId(id),
                        DownloadStateEnum.DOWNLOADING
                    )
                }
            }

            40002 -> {
                // Download saved.
                val product = MyProductRepository.findWithProductByCatalogIdAndListId(
                    DownloadQueueSystemService.getByQueueItemId(id).itemId,
                    getListId(DownloadQueueSystemService.getByQueueItemId(id))
                )
                // The chapter is the one being downloaded (currentSubItemId), as for the Download
                // record and the downloaded flag below; subItemId is 0 for a whole product.
                val fileUrl = MyProductChapterRepository.findByChapterId(
                    DownloadQueueSystemService.getByQueueItemId(
                        id
                    ).currentSubItemId
                ).productChapter.fileUrl

                // Same bookkeeping as a finished HTTP chapter: the record is inserted only if none
                // exists for this catalog id and chapter, here tagged "audio-findaway".
                val downloadRegister = DownloadRepository.findByCatalogIdAndChapterId(
                    DownloadQueueSystemService.getByQueueItemId(id).itemId,
                    DownloadQueueSystemService.getByQueueItemId(id).currentSubItemId
                )
                if (downloadRegister.id == 0L) {
                    DownloadRepository.insert(
                        Download(
                            0,
                            "catalog",
                            product.product.catalogId,
                            product.product.catalogType,
                            DownloadQueueSystemService.getByQueueItemId(id).currentSubItemId,
                            0,
                            "audio-findaway",
                            hashMapOf("file-url" to fileUrl),
                            0,
                            true,
                            DateTime.getCurrentDateTime()
                        )
                    )
                }

                MyProductChapterRepository.setDownloadedByChapterId(
                    DownloadQueueSystemService.getByQueueItemId(id).currentSubItemId,
                    true
                )

                //Garantir que o produto tá atualizado a quantidade de capítulos e baixados
                MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(
                    DownloadQueueSystemService.getByQueueItemId(id).itemId
                )

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.DOWNLOADED
                )

                // As in the HTTP path, the entry is removed only when updateCounter reports the
                // whole item DOWNLOADED; otherwise it stays queued for its next chapter.
                val queueItemCounter = DownloadQueueSystemService.updateCounter(id)
                if (queueItemCounter.state == DownloadStateEnum.DOWNLOADED) {
                    // Copy without sub item ids, so the catalog-level event is posted
                    val downloadQueueItem = DownloadQueueItem(
                        queueItemCounter.id,
                        queueItemCounter.downloadItemType,
                        queueItemCounter.state,
                        queueItemCounter.itemId,
                        queueItemCounter.itemType,
                        0,
                        0,
                        queueItemCounter.subItemsTotal,
                        queueItemCounter.subItemsTotalDownloaded,
                        queueItemCounter.progress,
                        queueItemCounter.latestProgressUpdate,
                        queueItemCounter.errorMessage,
                        queueItemCounter.url,
                        queueItemCounter.extData,
                        queueItemCounter.engine
                    )

                    setStateAndNotify(downloadQueueItem, DownloadStateEnum.DOWNLOADED)
                    DownloadQueueSystemService.remove(id)
                }

                updateNotification(Kite.string[R.string.notification_message_download_processing])
                // Clearing the flag here is what allows the timer to continue; for a whole product
                // the next tick picks the following undownloaded chapter.
                downloadRunning = false
            }

            41003 -> {
                //Download was already done for this chapter.
                MyProductChapterRepository.setDownloadedByChapterId(
                    DownloadQueueSystemService.getByQueueItemId(id).currentSubItemId,
                    true
                )

                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.DOWNLOADED
                )

                // Unlike the saved case, the entry is removed at once, with no call to
                // updateCounter.
                DownloadQueueSystemService.remove(id)

                //Garantir que o produto tá atualizado a quantidade de capítulos e baixados
                MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(
                    DownloadQueueSystemService.getByQueueItemId(id).itemId
                )

                updateNotification(Kite.string[R.string.notification_message_download_processing])
                downloadRunning = false
            }

            // Where a CANCEL request sent by stopDownload ends up: the entry goes back to
            // NOT_ON_QUEUE, it is removed, and the flag is cleared.
            40004 -> {
                // Download canceled.
                setStateAndNotify(
                    DownloadQueueSystemService.getByQueueItemId(id),
                    DownloadStateEnum.NOT_ON_QUEUE
                )

                DownloadQueueSystemService.remove(id)

                //Garantir que o produto tá atualizado a quantidade de capítulos e baixados
                MyProductSystemService.setProductDownloadedIfAllChaptersWasDownloadedByCatalogId(
                    DownloadQueueSystemService.getByQueueItemId(id).itemId
                )

                updateNotification(Kite.string[R.string.notification_message_download_processing])
                downloadRunning = false
            }

            else -> {
            }
        }
    }

}
