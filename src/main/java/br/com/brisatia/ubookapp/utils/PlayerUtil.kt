package br.com.brisatia.ubookapp.utils

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum

import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel

/**
 * The app's commands to the player (PlayerBackgroundService); its answers come back on the
 * EventBus (EventPlayerStateChanged, EventPlayerMediaDataChanged, EventPlayerData,
 * EventSleepTimerChanged).
 */
object PlayerUtil {
    /**
     * Called when the app goes to the background. With something loaded in the player, the
     * player's status notification is what the user sees from then on.
     */
    fun onAppIsInBackground() {
        val playerData = Application.instance.playerData
        if (playerData.playerState == PlayerStateEnum.IDLE || playerData.playerState == PlayerStateEnum.TERMINATED) return
        LoggerUtil.debugFromClass("PlayerUtil", "onAppIsInBackground", "Player state: ${playerData.playerState}")
        PlayerBackgroundService.showStatusNotification()
    }

    /** Plays a catalog item's chapters from chapterIndex (a negative index resumes its pause). */
    fun start(product: Product, chapters: ArrayList<ProductChapter>, chapterIndex: Int, previewMode: Boolean, listId: Long) =
        PlayerBackgroundService.start(product, chapters, chapterIndex, previewMode, listId)

    /** Plays a list of news items from newsItemIndex. */
    fun startForNews(newsItems: ArrayList<NewsItem>, newsItemIndex: Int, listId: Long) =
        PlayerBackgroundService.startNews(newsItems, newsItemIndex, listId)

    /** Plays a radio channel's stream. */
    fun startForMusic(radioChannel: RadioChannel, timeSeconds: Long) = PlayerBackgroundService.startForMusic(radioChannel, timeSeconds)

    fun terminate() = PlayerBackgroundService.terminate()

    fun play(source: ActionPlaySourceEnum) {
        LoggerUtil.debugFromClass("PlayerUtil", "play", source.name)
        PlayerBackgroundService.play()
    }

    fun pause() = PlayerBackgroundService.pause()

    fun next() = PlayerBackgroundService.next()

    fun previous() = PlayerBackgroundService.previous()

    fun goToChapterIndexAndTime(chapterIndex: Int, timeSeconds: Int) = PlayerBackgroundService.goToChapterIndexAndTime(chapterIndex, timeSeconds)

    /** While the seek bar is dragged: the time of a progress 0-100, without seeking. */
    fun goToShowSeekTime(progress: Int) = PlayerBackgroundService.showSeekTime(progress)

    /** Seeks to a progress 0-100 while playing. */
    fun goToProgress(progress: Int) = PlayerBackgroundService.goToProgress(progress)

    /** Seeks to a progress 0-100 while paused. */
    fun goToPosition(progress: Int) = PlayerBackgroundService.goToProgress(progress)

    fun rewind(seconds: Int) = PlayerBackgroundService.skip(-seconds)

    fun forward(seconds: Int) = PlayerBackgroundService.skip(seconds)

    fun changePlaybackSpeed(speed: Float) = PlayerBackgroundService.changePlaybackSpeed(speed)

    fun startSleepTimer(millis: Long, endOfChapter: Boolean) = PlayerBackgroundService.startSleepTimer(millis, endOfChapter)

    fun cancelSleepTimer() = PlayerBackgroundService.cancelSleepTimer()

    /** Re-posts the player's state and media data. */
    fun status() = PlayerBackgroundService.status()

    /** Asks for the player's data; the answer is an EventPlayerData with this tag. */
    fun data(tag: String) = PlayerBackgroundService.data(tag)
}
