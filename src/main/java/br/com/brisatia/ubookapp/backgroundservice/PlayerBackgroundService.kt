/*
 * Callers go through the companion. start, startNews or startForMusic save the previous item's
 * pause, clear what was loaded, set the new item, give its address to load and start the service.
 * The service's onStartCommand then shows the notification, or stops at once if nothing is loaded.
 * After that, listener maps ExoPlayer's states to PlayerStateEnum through setState, and the ticker
 * posts the position. Every public function runs its body through onMain, so the player, the
 * companion fields and playerData are only touched on the main looper. terminate undoes all of
 * this and releases the player, so the next start builds a new one.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.event.EventPlayerData
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import com.brisatia.domain.LocalPause
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.io.FileHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.text.StringHelper
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import com.cioccarellia.kite.Kite
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * The player: a foreground service (channel player-service) that keeps the app alive while audio
 * plays and shows what plays in its notification. The playback itself, one ExoPlayer on the main
 * thread, and what is loaded (a catalog item's chapters, a list of news items or a radio channel)
 * are process-wide, in the companion, driven by PlayerUtil. Every change is posted on the EventBus
 * (EventPlayerStateChanged, EventPlayerMediaDataChanged each second while playing) and mirrored in
 * Application.playerData. The listening position of a catalog item is kept as its pause.
 */
class PlayerBackgroundService : Service() {

    /**
     * Binding is not supported; clients reach the player only through the companion's functions.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called first on every start, because a service started as a foreground service must call
        // startForeground promptly. The notification text reflects what is loaded at that moment.
        startForeground(NotificationEnum.PLAYER_SERVICE.id, notification())
        // With nothing loaded, for example after terminate, the notification is removed and the
        // service stops right away.
        if (!hasProductLoaded() && !hasNewsItemLoaded() && !hasRadioLoaded()) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
        // The system does not recreate the service after killing it; the loaded state lives in the
        // companion and is lost with the process anyway.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Logger.d("[PlayerBackgroundService : onTaskRemoved]")
        // When the app's task is removed, terminate saves the pause and releases the player before
        // the service stops.
        terminate()
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    private fun notification(): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras, so the player screen opens with the current listId.
        val intent = PendingIntent.getActivity(this, 0, PlayerActivity.newIntent(this, listId),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationCompat.Builder(this, ChannelEnum.PLAYER_SERVICE.toString())
            .setContentTitle(title() ?: Kite.string[R.string.app_name])
            .setContentText(subtitle())
            .setContentIntent(intent)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notification)
            .build()
    }

    companion object {
        /**
         * Period of both the progress ticker and the sleep-timer countdown, in milliseconds.
         */
        private const val TICK_MILLIS = 1000L

        /**
         * Posts work to the main looper, where the player and all companion state are used.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Built lazily by exoPlayer and set to null by terminate; functions that need it return
         * early while it is null.
         */
        private var player: ExoPlayer? = null

        private var product: Product? = null
        private var chapters: ArrayList<ProductChapter> = ArrayList()
        /**
         * Index into chapters of what plays; savePause records the chapter at this index.
         */
        private var chapterIndex = 0
        private var previewMode = false
        /**
         * Not reset by clearLoaded; it goes into the notification's PlayerActivity intent.
         */
        private var listId = 0L

        /**
         * Only one of product, newsItems and radioChannel is set at a time, because every start
         * clears the others first.
         */
        private var newsItems: ArrayList<NewsItem> = ArrayList()
        private var newsItemIndex = 0

        private var radioChannel: RadioChannel? = null

        /**
         * The running countdown of startSleepTimer; null when no timer runs or when the timer
         * waits for the end of the chapter.
         */
        private var sleepTimer: CountDownTimer? = null

        fun hasProductLoaded(): Boolean = product != null

        fun hasNewsItemLoaded(): Boolean = newsItems.isNotEmpty()

        fun hasRadioLoaded(): Boolean = radioChannel != null

        /**
         * Read from Application.instance on each use, so the app's shared copy always mirrors the
         * companion.
         */
        private val playerData get() = Application.instance.playerData

        /**
         * Reposts itself every TICK_MILLIS. load and play remove it before posting, so only one
         * chain runs; terminate removes it.
         */
        private val ticker = object : Runnable {
            override fun run() {
                postMediaData()
                mainHandler.postDelayed(this, TICK_MILLIS)
            }
        }

        private val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // Buffering is reported only while playback is wanted, so a paused player that
                    // reloads does not post BUFFERING.
                    Player.STATE_BUFFERING -> if (player?.playWhenReady == true) setState(PlayerStateEnum.BUFFERING)
                    Player.STATE_READY -> setState(if (player?.playWhenReady == true) PlayerStateEnum.PLAYING else PlayerStateEnum.PAUSED)
                    Player.STATE_ENDED -> onMediaEnded()
                    else -> {}
                }
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // Play and pause requests made before the media is ready are not reported;
                // STARTING or BUFFERING stays until READY maps them.
                if (player?.playbackState == Player.STATE_READY) {
                    setState(if (playWhenReady) PlayerStateEnum.PLAYING else PlayerStateEnum.PAUSED)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Logger.e("[PlayerBackgroundService : onPlayerError] ${error.message}")
                setState(PlayerStateEnum.ERROR)
            }
        }

        private fun onMain(block: () -> Unit) {
            // On the main thread the block runs at once. From any other thread it is posted, and
            // the call returns before the block runs.
            if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
        }

        /**
         * Built on the application context; listener is added once, when the player is created.
         */
        private fun exoPlayer(): ExoPlayer = player ?: ExoPlayer.Builder(Application.instance).build().also {
            it.addListener(listener)
            player = it
        }

        private fun startService() {
            // Every start reaches onStartCommand, which rebuilds the notification from what is now
            // loaded.
            Application.instance.startServiceOrForegroundService(Intent(Application.instance, PlayerBackgroundService::class.java))
        }

        /**
         * Resets what is loaded in both the companion and playerData; listId and the player itself
         * are kept.
         */
        private fun clearLoaded() {
            product = null
            chapters = ArrayList()
            chapterIndex = 0
            previewMode = false
            newsItems = ArrayList()
            newsItemIndex = 0
            radioChannel = null
            playerData.isCatalogItem = false
            playerData.isNewsItem = false
            playerData.isRadio = false
            playerData.catalogId = 0L
            playerData.chapterId = 0L
            playerData.isPreviewMode = false
            playerData.newsItemList = null
            playerData.radioChannel = null
        }

        /**
         * Loads a catalog item and plays it from chapterIndex; a negative index resumes the item's
         * pause (its chapter and time), or starts at the first chapter. In preview mode the
         * product's sample plays instead of the chapters.
         */
        fun start(product: Product, chapters: ArrayList<ProductChapter>, chapterIndex: Int, previewMode: Boolean, listId: Long) = onMain {
            // The previous item's pause is saved first, while product, chapters and chapterIndex
            // still describe it; after clearLoaded there would be nothing to save.
            savePause()
            clearLoaded()
            this.product = product
            // A copy, so later changes to the caller's list cannot shift what chapterIndex points
            // to.
            this.chapters = ArrayList(chapters)
            this.previewMode = previewMode
            this.listId = listId
            playerData.isCatalogItem = true
            playerData.catalogId = product.catalogId
            playerData.isPreviewMode = previewMode

            var index = chapterIndex
            var timeSeconds = 0
            // Example: chapterIndex -1 with a stored pause on the list's third chapter at 95
            // seconds gives index 2 and timeSeconds 95. With no pause, in preview, or when that
            // chapter is not in the list, playback starts at chapter 0 from 0.
            if (index < 0) {
                index = 0
                val pause = PauseRepository.findByCatalogId(product.catalogId)
                if (!previewMode && pause.id > 0) {
                    val pausedIndex = ProductChapterHelper.getIndexByChapterIdAndList(pause.chapterId, this.chapters)
                    if (pausedIndex >= 0) {
                        index = pausedIndex
                        timeSeconds = pause.time
                    }
                }
            }
            // An index past the end plays the last chapter, so 7 with five chapters plays index 4.
            // An empty list gives 0; its chapter is missing, so load reports ERROR, except in
            // preview.
            playChapter(index.coerceAtMost((this.chapters.size - 1).coerceAtLeast(0)), timeSeconds)
            startService()
        }

        /** Loads a list of news items and plays it from newsItemIndex. */
        fun startNews(newsItems: ArrayList<NewsItem>, newsItemIndex: Int, listId: Long) = onMain {
            savePause()
            clearLoaded()
            this.newsItems = ArrayList(newsItems)
            this.listId = listId
            playerData.isNewsItem = true
            playerData.newsItemList = this.newsItems
            // An index past the end plays the last item, so 9 with three items plays index 2; a
            // negative index plays the first item.
            playNewsItem(newsItemIndex.coerceIn(0, this.newsItems.size - 1))
            startService()
        }

        /** Loads a radio channel and plays its stream from timeSeconds. */
        fun startForMusic(radioChannel: RadioChannel, timeSeconds: Long) = onMain {
            savePause()
            clearLoaded()
            this.radioChannel = radioChannel
            playerData.isRadio = true
            playerData.radioChannel = radioChannel
            // timeSeconds is converted to milliseconds for the start position.
            load(radioChannel.streamUrl, timeSeconds * 1000L)
            startService()
        }

        private fun playChapter(index: Int, timeSeconds: Int) {
            val product = product ?: return
            // Set before load, so the state events posted while loading already carry the new
            // chapter.
            chapterIndex = index
            val chapter = chapters.getOrNull(index)
            playerData.chapterId = chapter?.chapterId ?: 0L
            // In preview the sample address replaces the chapter's file, but chapterId still
            // follows the chosen chapter.
            load(if (previewMode) product.sampleAudio else chapterUri(product, chapter), timeSeconds * 1000L)
        }

        private fun playNewsItem(index: Int) {
            newsItemIndex = index
            val newsItem = newsItems[index]
            val download = DownloadRepository.findByNewsItemId(newsItem.newsItemId)
            // A downloaded item plays from its file in the news audio folder, named by FileHelper
            // from the stored file-url. When that file is missing, the item's audioUrl is streamed
            // instead.
            val file = if (download.downloaded) File(EnvironmentHelper.getNewsAudioDir(newsItem.newsItemId),
                FileHelper.getFilenameFromUrl(download.data?.get("file-url") ?: "")) else null
            load(if (file != null && file.isFile) Uri.fromFile(file).toString() else newsItem.audioUrl, 0L)
        }

        /** The downloaded file of the chapter when there is one, else its remote address. */
        private fun chapterUri(product: Product, chapter: ProductChapter?): String? {
            chapter ?: return null
            val download = DownloadRepository.findByCatalogIdAndChapterId(product.catalogId, chapter.chapterId)
            // A download record is not enough on its own: the file must still exist, or the remote
            // address is used.
            if (download.downloaded) {
                val file = File(EnvironmentHelper.getAudioFilePath(product.catalogId, download, false))
                if (file.isFile) return Uri.fromFile(file).toString()
            }
            // The remote address is decoded by StringHelper before ExoPlayer gets it.
            return StringHelper.decodeUri(chapter.fileUrl)
        }

        private fun load(uri: String?, positionMillis: Long) {
            val player = exoPlayer()
            // STARTING is posted first, so listeners see every new load even when it then fails.
            setState(PlayerStateEnum.STARTING)
            // With no address (no chapter, or an empty sample or news audio URL), the current
            // media stops and ERROR is reported.
            if (uri.isNullOrEmpty()) {
                player.stop()
                setState(PlayerStateEnum.ERROR)
                return
            }
            // The start position is set together with the media item, so resuming a pause needs no
            // separate seek.
            player.setMediaItem(MediaItem.fromUri(uri), positionMillis)
            // The saved speed applies to each new media; a zero or negative value falls back to 1.
            player.setPlaybackSpeed(SharedDataHelper.getPlayerSpeedValue().takeIf { it > 0f } ?: 1f)
            // playWhenReady is set before prepare, so playback begins as soon as the media is
            // ready.
            player.playWhenReady = true
            player.prepare()
            mainHandler.removeCallbacks(ticker)
            mainHandler.post(ticker)
        }

        private fun onMediaEnded() {
            // Saved before moving on, so the pause records the end of the finished media.
            savePause()
            when {
                // A sleep timer set for the end of the chapter wins over advancing: the timer is
                // cleared and playback stops.
                playerData.sleepTimeEndChapterActive -> {
                    cancelSleepTimer()
                    setState(PlayerStateEnum.STOPPED)
                }
                // Previews never advance. A catalog item moves to the next chapter from 0: after
                // index 4 of 6 comes index 5, and after index 5 playback stops.
                hasProductLoaded() && !previewMode && chapterIndex + 1 < chapters.size -> playChapter(chapterIndex + 1, 0)
                hasNewsItemLoaded() && newsItemIndex + 1 < newsItems.size -> playNewsItem(newsItemIndex + 1)
                else -> setState(PlayerStateEnum.STOPPED)
            }
        }

        private fun setState(state: PlayerStateEnum) {
            playerData.playerState = state
            // Every state other than playing, buffering or starting saves the pause, so pausing,
            // stopping and errors all keep the position.
            if (state != PlayerStateEnum.PLAYING && state != PlayerStateEnum.BUFFERING && state != PlayerStateEnum.STARTING) {
                savePause()
            }
            // getOrNull gives null for an index outside the list, for example while no catalog
            // item or no news list is loaded.
            EventBus.getDefault().post(EventPlayerStateChanged(state, product, chapters.getOrNull(chapterIndex),
                newsItems.getOrNull(newsItemIndex), radioChannel, previewMode))
        }

        private fun postMediaData() {
            val player = player ?: return
            // ExoPlayer gives a negative duration while it is unknown, which is treated as 0.
            val duration = player.duration.takeIf { it > 0 } ?: 0L
            val position = player.currentPosition.coerceAtLeast(0L)
            // Progress is a whole percent: position 30000 of duration 120000 gives 25, and an
            // unknown duration gives 0.
            val progress = if (duration > 0) (position * 100 / duration).toInt() else 0
            EventBus.getDefault().post(EventPlayerMediaDataChanged(position, duration, progress))
        }

        /** Keeps where a catalog item (not its preview) was left: chapter and time in seconds. */
        private fun savePause() {
            val product = product ?: return
            val chapter = chapters.getOrNull(chapterIndex) ?: return
            val player = player ?: return
            // Preview positions are never kept, so a sample never overwrites where the full item
            // was left.
            if (previewMode) return
            val stored = PauseRepository.findByCatalogId(product.catalogId)
            // The stored pause's id and creation time are carried over, and uploaded is false so
            // the pause worker sends it. The time is whole seconds: 95800 ms becomes 95.
            PauseRepository.add(LocalPause(stored.id, chapter.chapterId, product.catalogId, product.catalogType,
                (player.currentPosition / 1000L).toInt(), DateTime.getCurrentDateTime(), CustomerHelper.getToken(),
                false, "audio", HashMap(), stored.createdAt ?: DateTime.getCurrentDateTime()))
        }

        fun play() = onMain {
            val player = player ?: return@onMain
            // An ended or idle player (after a stop or an error) is rewound and prepared again, so
            // that play starts it over.
            if (player.playbackState == Player.STATE_ENDED || player.playbackState == Player.STATE_IDLE) {
                player.seekTo(0L)
                player.prepare()
            }
            player.playWhenReady = true
            mainHandler.removeCallbacks(ticker)
            mainHandler.post(ticker)
        }

        fun pause() = onMain {
            // Only playWhenReady changes here; the listener then reports PAUSED, and setState
            // saves the pause.
            player?.playWhenReady = false
        }

        /** Stops playback, forgets what was loaded and takes the service's notification down. */
        fun terminate() = onMain {
            savePause()
            cancelSleepTimer()
            mainHandler.removeCallbacks(ticker)
            // The listener is removed before release, so no late callback reaches setState.
            player?.let {
                it.removeListener(listener)
                it.release()
            }
            // Set to null so the next load builds a new player through exoPlayer.
            player = null
            clearLoaded()
            playerData.playerState = PlayerStateEnum.TERMINATED
            // The TERMINATED event carries no item, which matches the state clearLoaded has just
            // cleared.
            EventBus.getDefault().post(EventPlayerStateChanged(PlayerStateEnum.TERMINATED, null, null, null, null, false))
            // Stopping the service also removes its foreground notification.
            Application.instance.stopService(Intent(Application.instance, PlayerBackgroundService::class.java))
        }

        fun next() = onMain {
            when {
                // On the last chapter or news item nothing happens, and radio has no next item.
                hasProductLoaded() && chapterIndex + 1 < chapters.size -> { savePause(); playChapter(chapterIndex + 1, 0) }
                hasNewsItemLoaded() && newsItemIndex + 1 < newsItems.size -> playNewsItem(newsItemIndex + 1)
            }
        }

        /** Back to the start of the media, or to the one before when it has barely begun. */
        fun previous() = onMain {
            val position = player?.currentPosition ?: 0L
            when {
                // currentPosition is in milliseconds. More than three seconds in, the media
                // restarts; earlier, playback goes to the previous chapter or news item, or
                // restarts on the first one.
                position > 3000L -> player?.seekTo(0L)
                hasProductLoaded() && chapterIndex > 0 -> { savePause(); playChapter(chapterIndex - 1, 0) }
                hasNewsItemLoaded() && newsItemIndex > 0 -> playNewsItem(newsItemIndex - 1)
                else -> player?.seekTo(0L)
            }
        }

        fun goToChapterIndexAndTime(index: Int, timeSeconds: Int) = onMain {
            when {
                hasProductLoaded() && index in chapters.indices -> {
                    // A chapter that is already loaded is only seeked and resumed, without
                    // reloading its media.
                    if (index == chapterIndex && player != null) {
                        player?.seekTo(timeSeconds * 1000L)
                        player?.playWhenReady = true
                    } else {
                        savePause()
                        playChapter(index, timeSeconds)
                    }
                }
                // An index outside the loaded list is ignored, and timeSeconds is not used for
                // news items.
                hasNewsItemLoaded() && index in newsItems.indices -> playNewsItem(index)
            }
        }

        /** Seeks to a progress 0-100 of the media's duration. */
        fun goToProgress(progress: Int) = onMain {
            val player = player ?: return@onMain
            // Example: with duration 200000, progress 25 seeks to 50000, and progress 150 is
            // clamped to 100, which seeks to the end. While the duration is unknown, nothing is
            // seeked.
            if (player.duration > 0) player.seekTo(player.duration * progress.coerceIn(0, 100) / 100)
            postMediaData()
        }

        /** The position a progress 0-100 would seek to, posted without seeking (while the seek bar is dragged). */
        fun showSeekTime(progress: Int) = onMain {
            val duration = player?.duration?.takeIf { it > 0 } ?: return@onMain
            // The posted position is clamped, but the posted progress is the value given.
            EventBus.getDefault().post(EventPlayerMediaDataChanged(duration * progress.coerceIn(0, 100) / 100, duration, progress))
        }

        fun skip(seconds: Int) = onMain {
            val player = player ?: return@onMain
            // Negative seconds rewind. The target stays between 0 and a known duration, so 5000 ms
            // with -10 gives 0.
            val target = (player.currentPosition + seconds * 1000L).coerceAtLeast(0L)
            player.seekTo(if (player.duration > 0) target.coerceAtMost(player.duration) else target)
            postMediaData()
        }

        fun changePlaybackSpeed(speed: Float) = onMain {
            // Only the current player changes; the next load reads the saved speed from
            // SharedDataHelper again.
            player?.setPlaybackSpeed(speed)
        }

        /**
         * Pauses after millis, or at the end of the current chapter; each second of the countdown is
         * posted as EventSleepTimerChanged.
         */
        fun startSleepTimer(millis: Long, endOfChapter: Boolean) = onMain {
            // Cancelling first also clears the end-of-chapter flag, which is then set again from
            // endOfChapter.
            cancelSleepTimer()
            playerData.sleepTimeEndChapterActive = endOfChapter
            // An end-of-chapter timer runs no countdown; onMediaEnded checks the flag instead.
            if (endOfChapter) return@onMain
            sleepTimer = object : CountDownTimer(millis, TICK_MILLIS) {
                override fun onTick(millisUntilFinished: Long) {
                    EventBus.getDefault().post(EventSleepTimerChanged(millisUntilFinished, true))
                }

                // When the countdown ends, playback pauses, and the listener's PAUSED state saves
                // the pause.
                override fun onFinish() {
                    sleepTimer = null
                    EventBus.getDefault().post(EventSleepTimerChanged(0L, false))
                    player?.playWhenReady = false
                }
            }.start()
        }

        fun cancelSleepTimer() = onMain {
            playerData.sleepTimeEndChapterActive = false
            // The zero event is posted only when a countdown was actually running.
            sleepTimer?.let {
                it.cancel()
                sleepTimer = null
                EventBus.getDefault().post(EventSleepTimerChanged(0L, false))
            }
        }

        /** Re-posts the state and the media data, for a screen that has just opened. */
        fun status() = onMain {
            // setState also saves the pause when the current state is not playing, buffering or
            // starting.
            setState(playerData.playerState)
            postMediaData()
        }

        /** Answers with what is loaded and where it plays (EventPlayerData), under the asking tag. */
        fun data(tag: String) = onMain {
            val chapter = chapters.getOrNull(chapterIndex)
            val newsItem = newsItems.getOrNull(newsItemIndex)
            val isDownloaded = when {
                // product is a mutable property, so its null check does not smart-cast, and !! is
                // needed.
                product != null && chapter != null -> DownloadRepository.findByCatalogIdAndChapterId(product!!.catalogId, chapter.chapterId).downloaded
                newsItem != null -> DownloadRepository.findByNewsItemId(newsItem.newsItemId).downloaded
                else -> false
            }
            // chapters is copied so the receiver cannot change the player's list; the position is
            // sent in whole seconds.
            EventBus.getDefault().post(EventPlayerData(tag, playerData.playerState, product, ArrayList(chapters), chapterIndex,
                (player?.currentPosition ?: 0L) / 1000L, isDownloaded, newsItem))
        }

        /** The notification's title and text: what plays. */
        private fun title(): String? = product?.title ?: newsItems.getOrNull(newsItemIndex)?.title ?: radioChannel?.title

        /**
         * A radio channel shows its category title as the subtitle; news items have none.
         */
        private fun subtitle(): String? = chapters.getOrNull(chapterIndex)?.title ?: radioChannel?.categoryTitle

        /** Refreshes the service's notification (the app went to the background). */
        fun showStatusNotification() = onMain {
            // Starting the service again makes onStartCommand rebuild the notification; with
            // nothing loaded the service is not started.
            if (hasProductLoaded() || hasNewsItemLoaded() || hasRadioLoaded()) startService()
        }
    }
}
