/*
 * Runs the full-screen audio player screen for three kinds of content: catalog items with
 * chapters, news items and radio channels, chosen by the flags on Application.instance.playerData.
 * Most buttons do not act directly; they call PlayerUtil.data with a tag, and when an
 * EventPlayerData with that tag arrives on a background thread, processEventPlayerData matches it
 * and posts the UI work to the main looper. EventBus events for player state, media position and
 * the sleep timer redraw the titles, cover, times, seek bar and countdown, while lockControls
 * turns every control on or off. The sleep-timer amounts live in fields shared by the sleep
 * dialogs, the add-more-time dialog and the end-of-chapter option, so these must be kept in step
 * when any one of them changes.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.PlayerBackgroundService
import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.dialog.PlayerOptionsDialogFragment
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.ForwardRewindEnum
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.enums.RadioImageTypeEnum
import br.com.brisatia.ubookapp.event.EventBookmarkSelection
import br.com.brisatia.ubookapp.event.EventNetworkStateChanged
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.event.EventPlayerData
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.listener.DownloadSystemServiceDownloadListener
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkFormActivity
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import coil.load
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.roundToInt

/**
 * Its KidsDialogListener callback is left empty. The kids dialog is opened by showParentalDialog,
 * which tags it with SOURCE_EXIT, and dismissParentalControlDialog closes it and unlocks the
 * player.
 */
class PlayerFragment : BaseFragment(), KidsDialogFragment.KidsDialogListener {

    /**
     * View references are looked up in createAll. findViewById returns null for an id the inflated
     * layout lacks, which is why every use below is null-checked before it touches the view.
     */
    private var btSpeed: ImageButton? = null
    private var tvPlayerSpeed: TextView? = null
    var btSleep: ImageButton? = null
    var btAddBookmark: ImageButton? = null
    private var btAddOrRemoveToFavorite: ImageButton? = null
    var btGoToMenu: ImageButton? = null
    var btClose: ImageButton? = null
    var btLock: ImageButton? = null
    private var btChapters: RelativeLayout? = null
    private var imCover: ImageView? = null
    var ivCenterImage: ImageView? = null
    var tvChapterTitle: TextView? = null
    var tvProductTitle: TextView? = null
    private var tvProductAuthor: TextView? = null
    private var sbAudioProgress: SeekBar? = null
    private var tvCurrentTime: TextView? = null
    private var tvDurationTime: TextView? = null
    private var btPrevious: ImageButton? = null
    private var tvRewindTime: TextView? = null
    private var btRewind: ImageButton? = null
    var btPlay: ImageButton? = null
    var btPause: ImageButton? = null
    private var tvForwardTime: TextView? = null
    private var btForward: ImageButton? = null
    private var btNext: ImageButton? = null
    private var btChaptersAndBookmarks: Button? = null
    var btBookmarks: RelativeLayout? = null
    var tvCountDown: TextView? = null
    private var tvChapterButton: TextView? = null
    private var tvBookmarkButton: TextView? = null
    private var btPlaybackSpeed: ImageButton? = null

    protected var sleepContainer: LinearLayout? = null
    /**
     * Milliseconds left in the current chapter (duration minus position), refreshed on every
     * non-seeking progress update. The end-of-chapter sleep option starts its timer from this
     * value, so it is only as fresh as the last update.
     */
    private var timeToEndChapter: Long = 0
    /**
     * Base sleep duration in milliseconds from the latest sleep choice, for example 1800000 for 30
     * minutes, or the chapter remainder for the end-of-chapter option.
     */
    private var selectedSleepTime: Long = 0
    /**
     * Total milliseconds handed to PlayerUtil.startSleepTimer. The add-more-time dialog grows it:
     * after a 15-minute choice (900000), adding 10 minutes gives 1500000, and the timer is
     * restarted with that total.
     */
    private var sumOfSleepTimeCountdown: Long = 0
    /**
     * Last extra amount picked in the add-more-time dialog. Every new sleep or speed choice resets
     * it to 0, and setSleepTimeToEndChapter adds it on top of the chapter remainder.
     */
    private var timeAddedToSleepCountdown: Long = 0
    /**
     * Whether the sleep countdown row should show; setShowCountDown applies it to sleepContainer
     * and the sleep icon tint.
     */
    var showCountDown: Boolean = false
    /**
     * Set when a seek-bar drag ends while the end-of-chapter countdown shows, so the next progress
     * update restarts that timer from the new chapter remainder, and then cleared.
     */
    var updateSleepTime: Boolean = false
    var relativeLayout: RelativeLayout? = null
    var progressBar: ProgressBar? = null
    /**
     * Copied from every state event. While it is true, configShowBookmark refuses new bookmarks
     * and showPopupWeb may open the preview popup.
     */
    var previewMode = false
    /**
     * Read from the arguments bundle. It is the second key of the favorite lookup in
     * MyProductRepository and is passed on to downloads and to the chapter list screen.
     */
    var listId: Long = 0

    protected var shadowBackground1: View? = null
    protected var shadowBackground2: View? = null

    var gradientBackground: LinearLayout? = null

    private var playerNoConnectionDialog: AlertDialog? = null
    /**
     * Gates the no-connection alert. It is set to true each time a connectivity check is requested
     * and set back to false once the alert path has run. The network-change handler only asks
     * again while it is false, so a single loss of connection gives at most one alert.
     */
    var isFirstTimeCallingAlert: Boolean = false

    /**
     * Last non-null chapter seen in a state event. It is kept across events that carry none and
     * decides the cover path and the background color in setCoverImage.
     */
    private var chapter: ProductChapter? = null

    /**
     * Hours, minutes and seconds, each padded to two digits. The callers reduce minutes and
     * seconds modulo the larger unit, so 3725000 ms prints as 01:02:05.
     */
    private val FORMAT = "%02d:%02d:%02d"

    /**
     * Source reported to PlayerUtil.play for playback started from this screen, both by the play
     * button and by the end-of-chapter sleep option.
     */
    protected val actionPlaySource: ActionPlaySourceEnum
        get() = ActionPlaySourceEnum.PLAYER_FRAGMENT

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player
    }

    override fun getScreenNameForAnalytics(): String {
        return "Player"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "player"
    }

    /**
     * Bundle.getLong gives 0 when the key is absent, so a fragment built without newInstance works
     * with listId 0.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        listId = arguments.getLong("listId")
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerStateChanged(eventPlayerStateChanged: EventPlayerStateChanged) {
        processEventPlayerStateChanged(eventPlayerStateChanged)
    }

    /**
     * Sticky, so a chapter picked on another screen before this fragment subscribed is still
     * delivered. Removing the event after use stops it from replaying on the next registration. A
     * negative index is ignored; otherwise playback jumps to the start (time 0) of that chapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPlayerEventChapterChanged(eventPlayerChapterChanged: EventPlayerChapterChanged) {
        val chapterIndex = eventPlayerChapterChanged.chapterIndex
        if (chapterIndex >= 0) {
            PlayerUtil.goToChapterIndexAndTime(chapterIndex, 0)
        }

        EventBus.getDefault().removeStickyEvent(eventPlayerChapterChanged)
    }

    /**
     * Handled like the chapter-change event, but playback jumps to the bookmark's time inside the
     * chosen chapter instead of the chapter start, and the sticky event is removed so it is
     * applied only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBookmarkSelection(eventBookmarkSelection: EventBookmarkSelection) {
        val chapterIndex = eventBookmarkSelection.chapterIndex
        if (chapterIndex >= 0) {
            PlayerUtil.goToChapterIndexAndTime(chapterIndex, eventBookmarkSelection.bookmarkTime)
        }
        EventBus.getDefault().removeStickyEvent(eventBookmarkSelection)
    }

    /**
     * While the user drags the seek bar (playerSeekingTime), only the time labels change, so the
     * bar is not pulled away from the finger. When the end-of-chapter sleep timer is active, the
     * countdown shows duration minus position: position 600000 of duration 900000 gives 00:05:00.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerMediaDataChanged(eventPlayerMediaDataChanged: EventPlayerMediaDataChanged) {
        if (!Application.instance.playerData.playerSeekingTime) {
            setCurrentTimeAndDurationAndProgress(eventPlayerMediaDataChanged.currentPosition, eventPlayerMediaDataChanged.duration, eventPlayerMediaDataChanged.progress)
        } else {
            setCurrentTimeAndDurationTime(eventPlayerMediaDataChanged.currentPosition, eventPlayerMediaDataChanged.duration)
        }

        if (Application.instance.playerData.sleepTimeEndChapterActive) {
            val millisUntilFinished = eventPlayerMediaDataChanged.duration - eventPlayerMediaDataChanged.currentPosition
            val time = String.format(
                FORMAT,
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
            )

            val endChapterText: String = "" + time

            if (tvCountDown != null) {
                tvCountDown!!.text = endChapterText
            }

            if (tvCountDown != null) {
                // Tapping the countdown opens the dialog that adds more time to the running sleep
                // timer.
                tvCountDown!!.setOnClickListener { showAddMoreSleepTimeDialog() }
            }
            showCountDown = true
            setShowCountDown()
        }
    }

    /**
     * ASYNC delivery runs on a background thread, so processEventPlayerData must post any view
     * work to the main looper.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEventPlayerData(eventPlayerData: EventPlayerData) {
        processEventPlayerData(eventPlayerData)
    }

    /**
     * Binds the views, shows or hides buttons by content type, and wires every control. Most
     * handlers only send a tag through PlayerUtil.data, so the real action runs in
     * processEventPlayerData with the player data that comes back.
     */
    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setStatusBarConfiguration(activity, view, true)

        gradientBackground = view.findViewById(R.id.playerGradientBackground)

        btSpeed = view.findViewById(R.id.btSpeed)
        tvPlayerSpeed = view.findViewById(R.id.tvPlayerSpeed)
        btSleep = view.findViewById(R.id.btSleep)
        btGoToMenu = view.findViewById(R.id.btGoToMenu)
        btClose = view.findViewById(R.id.btClose)
        btLock = view.findViewById(R.id.btLock)
        btChapters = view.findViewById(R.id.btChapters)
        btAddBookmark = view.findViewById(R.id.btAddBookmark)
        imCover = view.findViewById(R.id.ivCenterImage)
        tvChapterTitle = view.findViewById(R.id.tvChapterTitle)
        ivCenterImage = imCover as ImageView
        tvProductTitle = view.findViewById(R.id.tvProductTitle)
        tvProductAuthor = view.findViewById(R.id.tvProductAuthor)
        tvCurrentTime = view.findViewById(R.id.tvCurrentTime)
        tvDurationTime = view.findViewById(R.id.tvDurationTime)
        sbAudioProgress = view.findViewById(R.id.sbAudioProgress)
        btPrevious = view.findViewById(R.id.btPrevious)
        tvRewindTime = view.findViewById<View>(R.id.tvRewindTime) as TextView
        btRewind = view.findViewById(R.id.btRewind)
        btPlay = view.findViewById(R.id.btPlay)
        btPause = view.findViewById(R.id.btPause)
        tvForwardTime = view.findViewById<View>(R.id.tvForwardTime) as TextView
        btForward = view.findViewById(R.id.btForward)
        btNext = view.findViewById(R.id.btNext)
        btBookmarks = view.findViewById(R.id.btBookmarks)
        btAddOrRemoveToFavorite = view.findViewById(R.id.btAddToFavorite)
        tvCountDown = view.findViewById(R.id.tvCountDown)
        sleepContainer = view.findViewById(R.id.sleepContainer)

        tvChapterButton = view.findViewById(R.id.tvChapterButton)
        tvBookmarkButton = view.findViewById(R.id.tvBookmarkButton)

        shadowBackground1 = view.findViewById(R.id.shadowBackground1)
        shadowBackground2 = view.findViewById(R.id.shadowBackground2)

        // Both shadow strips fade from grey to transparent. This only runs when the fragment is
        // attached to a context.
        if (context != null) {
            UIUtil.setGradientBackground(shadowBackground1, Kite.color.get(R.color.grey_600), Kite.color.get(R.color.transparent))
            UIUtil.setGradientBackground(shadowBackground2, Kite.color.get(R.color.grey_600), Kite.color.get(R.color.transparent))
        }

        showLockButton()

        showPlayerSpeed()

        // Catalog items get the bookmark, menu and chapter buttons, with bookmarks hidden again
        // when player details are turned off. News items keep only the menu, and radio hides all
        // three. The shadow strips are visible only for catalog items.
        if (Application.instance.playerData.isCatalogItem) {
            showBookmarkButton()
            showMenuButton()
            showChapterListButton()
            if (!EnvironmentUtil.canShowPlayerDetails()) {
                hideBookmarkButton()
            }
            if (shadowBackground1 != null) {
                shadowBackground1!!.visibility = View.VISIBLE
            }
            if (shadowBackground2 != null) {
                shadowBackground2!!.visibility = View.VISIBLE
            }
        } else if (Application.instance.playerData.isNewsItem) {
            hideBookmarkButton()
            hideChapterListButton()
            showMenuButton()
            if (shadowBackground1 != null) {
                shadowBackground1!!.visibility = View.INVISIBLE
            }
            if (shadowBackground2 != null) {
                shadowBackground2!!.visibility = View.INVISIBLE
            }
        } else if (Application.instance.playerData.isRadio) {
            hideBookmarkButton()
            hideMenuButton()
            hideChapterListButton()
            if (shadowBackground1 != null) {
                shadowBackground1!!.visibility = View.INVISIBLE
            }
            if (shadowBackground2 != null) {
                shadowBackground2!!.visibility = View.INVISIBLE
            }
        }

        if (!EnvironmentUtil.hasAddToFavorite()) {
            if (btAddOrRemoveToFavorite != null) {
                btAddOrRemoveToFavorite!!.visibility = View.GONE
            }
        }

        // Starts unlocked. Through setPlayerLocked this also sets the lock icon, clears
        // alwaysLocked and enables every control via lockControls.
        setPlayerLocked(false)

        if (btPrevious != null) {
            btPrevious!!.setOnClickListener {
                PlayerUtil.previous()
                // After skipping, a connectivity check is requested. The flag is set after the
                // request but is still seen, because the check runs in a runnable posted to the
                // main looper, which cannot run before this click handler returns.
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
            }
        }

        if (btRewind != null) {
            // A short tap skips back by the saved rewind amount. A long tap requests the amount
            // menu, which processEventPlayerData only opens while the state is PLAYING.
            btRewind!!.setOnClickListener { actionRewind(SharedDataHelper.getPlayerRewindTime()) }
        }

        if (btRewind != null) {
            btRewind!!.setOnLongClickListener {
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_REWIND_MENU)
                true
            }
        }

        if (btForward != null) {
            btForward!!.setOnLongClickListener {
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_FORWARD_MENU)
                true
            }
        }

        if (btForward != null) {
            // The saved forward amount is read at tap time, so a change made through the forward
            // menu applies to the very next tap.
            btForward!!.setOnClickListener { actionForward(SharedDataHelper.getPlayerFowardTime()) }
        }

        if (btNext != null) {
            btNext!!.setOnClickListener {
                PlayerUtil.next()
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
            }
        }

        if (btPlay != null) {
            btPlay!!.setOnClickListener {
                PlayerUtil.play(actionPlaySource)
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
            }
        }

        if (btPause != null) {
            btPause!!.setOnClickListener { PlayerUtil.pause() }
        }

        if (btSleep != null) {
            // The sleep, bookmark, speed, chapter and bookmark-list buttons all go through a data
            // request, so each handler in processEventPlayerData receives the current product,
            // chapters and position.
            btSleep!!.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_TIME_TO_SLEEP_DIALOG) }
        }

        if (btAddBookmark != null) {
            btAddBookmark!!.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_ADD_BOOKMARK) }
        }

        if (btSpeed != null) {
            btSpeed!!.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_PLAYBACK_TIME_DIALOG) }
        }

        if (btChapters != null) {
            btChapters!!.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_CHAPTERS) }
        }

        if (btBookmarks != null) {
            btBookmarks!!.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_BOOKMARKS) }
        }

        if (sbAudioProgress != null) {
            // onProgressChanged only previews the seek time while a drag is in progress. The real
            // seek happens once, on release: goToProgress while PLAYING, goToPosition in any other
            // state.
            sbAudioProgress!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (Application.instance.playerData.playerSeekingTime) {
                        PlayerUtil.goToShowSeekTime(seekBar.progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    Application.instance.playerData.playerSeekingTime = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    Application.instance.playerData.playerSeekingTime = false
                    if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                        PlayerUtil.goToProgress(seekBar.progress)
                    } else {
                        PlayerUtil.goToPosition(seekBar.progress)
                    }

                    if (Application.instance.playerData.sleepTimeEndChapterActive && showCountDown) {
                        updateSleepTime = true
                    }
                }
            })
        }

        if (btGoToMenu != null) {
            btGoToMenu!!.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_PLAYER_OPTIONS_MENU) }
        }

        if (btClose != null) {
            btClose!!.setOnClickListener { if (activity != null) activity!!.finish() }
        }

        if (btLock != null) {
            // Toggles the persistent lock. setPlayerLocked stores the choice in alwaysLocked, so
            // later state events that call lockControls(false) cannot unlock the controls.
            btLock!!.setOnClickListener { setPlayerLocked(!locked) }
        }

        if (btAddOrRemoveToFavorite != null) {
            btAddOrRemoveToFavorite!!.setOnClickListener { PlayerUtil.data(GET_PLAYER_DATA_TAG_ADD_REMOVE_FAVORITE) }
        }

        // Asks for player data once at creation, so the favorite icon matches the saved favorites
        // before the user touches it.
        PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON)
    }

    private fun showSpeedDialog() {
        // Options come from the playback_speed_options array, and setSpeedValue maps the chosen
        // position to a multiplier, so the array order must match that mapping.
        val speedList = Arrays.asList(*Kite.stringArray.get(R.array.playback_speed_options))
        val strings = ArrayList<String>(speedList)
        val playerDialogFragment = createPlayerDialog(PlayerDialogEnum.PLAYBACK_SPEED, Kite.string.get(R.string.dialog_speed), strings)
        playerDialogFragment.show(childFragmentManager, "speedDialog")

        playerDialogFragment.setListener(object : PlayerDialogFragment.DialogListerner {
            override fun onItemClick(position: Int) {
                setSpeedValue(position)
            }
        })
    }

    private fun showSleepDialog() {
        val sleepList = Arrays.asList(*Kite.stringArray.get(R.array.time_to_sleep_options))
        val strings = ArrayList<String>(sleepList)

        // Only catalog items keep the first option, end of chapter. For other content it is
        // removed and every position shifts down by one: position 0 means end of chapter for a
        // catalog item but 10 minutes otherwise, which is why the listener picks between the two
        // open methods.
        if (!Application.instance.playerData.isCatalogItem) {
            strings.removeAt(0)
        }

        val playerDialogFragment = createPlayerDialog(PlayerDialogEnum.TIME_TO_SLEEP, Kite.string.get(R.string.dialog_sleep), strings)
        playerDialogFragment.show(childFragmentManager, "sleepDialog")

        playerDialogFragment.setListener(object : PlayerDialogFragment.DialogListerner {
            override fun onItemClick(position: Int) {
                if (Application.instance.playerData.isCatalogItem) {
                    openDialogSleepTimerWithEndChapter(position)
                } else {
                    openDialogSleepTimerWithoutEndChapter(position)
                }
            }
        })
    }

    /**
     * Each option label is its amount in seconds, which SkipRewindDialogListener reads.
     */
    private fun showSkipRewindDialog(forwardRewindEnum: ForwardRewindEnum) {
        val strings = ArrayList<String>()
        strings.add("10")
        strings.add("20")
        strings.add("30")
        strings.add("40")
        strings.add("50")
        strings.add("60")

        // One dialog type serves both directions and only the title differs. The listener is given
        // the direction and this fragment, so it knows which saved amount and label to change.
        val options = ArrayList<String>(strings)
        var playerDialogFragment: PlayerDialogFragment?
        if (forwardRewindEnum == ForwardRewindEnum.FORWARD) {
            playerDialogFragment = createPlayerDialog(PlayerDialogEnum.SKIP_REWIND, Kite.string.get(R.string.dialog_fragment_forward), options)
        } else {
            playerDialogFragment = createPlayerDialog(PlayerDialogEnum.SKIP_REWIND, Kite.string.get(R.string.dialog_fragment_rewind), options)
        }
        playerDialogFragment.show(childFragmentManager, "skipRewindDialog")

        playerDialogFragment.setListener(SkipRewindDialogListener(forwardRewindEnum, this, options))
    }

    /**
     * The meaning of each position depends on whether sharing is allowed. With sharing, 0 is
     * download, 1 is share and 2 is the product action. Without it, 0 is download and 1 is the
     * product action.
     */
    private fun showPlayerOptions(product: Product) {
        val playerOptionsDialogFragment = PlayerOptionsDialogFragment.newInstance()
        playerOptionsDialogFragment.show(childFragmentManager, "playerOptions")

        playerOptionsDialogFragment.setListener(object : PlayerOptionsDialogFragment.PlayerOptionsListener {
            override fun onItemClick(position: Int) {
                if (EnvironmentUtil.canShareContent()) {
                    when (position) {
                        0 -> {
                            startDownload(product)
                        }
                        1 -> {
                            Utils.share(context, product, false)
                        }
                        2 -> {
                            AppUtil.processProductAction(context, product, ReferenceAction("player", "player"), ReferenceScreen("player", getScreenNameForAnalytics()), null, null)
                        }
                    }
                } else {
                    when (position) {
                        0 -> {
                            startDownload(product)
                        }
                        1 -> {
                            AppUtil.processProductAction(context, product, ReferenceAction("player", "player"), ReferenceScreen("player", getScreenNameForAnalytics()), null, null)
                        }
                    }
                }
            }
        })
    }

    /**
     * News items have no product action. With sharing, 0 downloads and 1 shares by news item id;
     * without sharing, only position 0 (download) does anything.
     */
    private fun showPlayerOptionsForNewsItem(newsItem: NewsItem) {
        val playerOptionsDialogFragment = PlayerOptionsDialogFragment.newInstance()
        playerOptionsDialogFragment.show(childFragmentManager, "playerOptions")

        playerOptionsDialogFragment.setListener(object : PlayerOptionsDialogFragment.PlayerOptionsListener {
            override fun onItemClick(position: Int) {
                if (EnvironmentUtil.canShareContent()) {
                    when (position) {
                        0 -> {
                            startDownloadNewsItem(newsItem)
                        }
                        1 -> {
                            Utils.shareNews(context, newsItem.newsItemId)

                        }
                    }
                } else {
                    when (position) {
                        0 -> {
                            startDownloadNewsItem(newsItem)
                        }
                    }
                }
            }
        })
    }

    /**
     * A null list changes nothing. More than one chapter enables the chapter and next buttons. One
     * chapter or an empty list hides the chapter button in kids mode and otherwise dims and
     * disables both buttons.
     */
    protected open fun setupChaptersButtons(chapterList: ArrayList<ProductChapter>?) {
        if (chapterList != null) {
            if (chapterList.size > 1) {
                enabledChapterButtons()
            } else {
                if (ApplicationDataHelper.isKidsMode()) {
                    hideChapterListButton()
                } else {
                    disableChapterButtons()
                }
            }
        }
    }

    /**
     * Open so subclasses can send the user to another chapter screen; listId is passed along with
     * the product.
     */
    protected open fun goToChaptersList(product: Product, listId: Long){
        AppUtil.goToPlayerChapterListActivity(context, product, listId)
    }

    protected open fun goToBookmarkList(product: Product){
        AppUtil.goToPlayerBookmarkListActivity(context, product)
    }

    /**
     * Redraws the screen for each player state. The catalog, news and radio branches fill in the
     * titles and cover the same way in most states, while the states differ in resetting, locking,
     * which of play or pause shows, the preview popup, and closing the activity.
     */
    private fun processEventPlayerStateChanged(eventPlayerStateChanged: EventPlayerStateChanged) {

        previewMode = eventPlayerStateChanged.previewMode

        // An event without a chapter keeps the previous one, so the cover and background do not
        // fall back to the product image between events.
        if (eventPlayerStateChanged.chapter != null) {
            chapter = eventPlayerStateChanged.chapter
        }

        when (eventPlayerStateChanged.state) {
            PlayerStateEnum.IDLE -> {
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (eventPlayerStateChanged.product != null) {
                        setProductTitleText(eventPlayerStateChanged.product?.title)
                        setProductAuthorText(eventPlayerStateChanged.product?.author)
                        setCoverImage(eventPlayerStateChanged.product, eventPlayerStateChanged.product?.title)

                        if (eventPlayerStateChanged.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else {
                            if (eventPlayerStateChanged.chapter != null) {
                                setChapterTitleText(eventPlayerStateChanged.chapter?.title)
                            }
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (eventPlayerStateChanged.newsItem != null) {
                        setProductTitleText(eventPlayerStateChanged.newsItem?.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(eventPlayerStateChanged.newsItem?.title)
                    }

                } else if (Application.instance.playerData.isRadio) {
                    // The radio title is "category | channel" when a category exists, e.g.
                    // category Jazz and channel title Channel A give "Jazz | Channel A". Without a
                    // channel the title is cleared to an empty string.
                    var tvCategoryRadioText = ""
                    val radioChannel = eventPlayerStateChanged.radioChannel
                    if (radioChannel != null) {
                        tvCategoryRadioText = radioChannel.title

                        if (!radioChannel.categoryTitle.isNullOrEmpty()) {
                            tvCategoryRadioText = radioChannel.categoryTitle +
                                " | " + tvCategoryRadioText
                        }

                        setCoverImageForRadio(radioChannel)
                    }

                    setProductTitleText(tvCategoryRadioText)
                    setProductAuthorText("")
                }

            }
            // STARTING clears titles, progress, cover and times first, so nothing from the
            // previous item stays visible while the new one loads.
            PlayerStateEnum.STARTING -> {
                resetAllControls()

                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (eventPlayerStateChanged.product != null) {
                        setProductTitleText(eventPlayerStateChanged.product?.title)
                        setProductAuthorText(eventPlayerStateChanged.product?.author)
                        setCoverImage(eventPlayerStateChanged.product, eventPlayerStateChanged.product?.title)

                        if (eventPlayerStateChanged.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else {
                            if (eventPlayerStateChanged.chapter != null) {
                                setChapterTitleText(eventPlayerStateChanged.chapter?.title)
                            }
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (eventPlayerStateChanged.newsItem != null) {
                        setProductTitleText(eventPlayerStateChanged.newsItem?.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(eventPlayerStateChanged.newsItem?.title)
                    }

                } else if (Application.instance.playerData.isRadio) {

                    var tvCategoryRadioText = ""
                    val radioChannel = eventPlayerStateChanged.radioChannel
                    if (radioChannel != null) {
                        tvCategoryRadioText = radioChannel.title

                        if (!radioChannel.categoryTitle.isNullOrEmpty()) {
                            tvCategoryRadioText = radioChannel.categoryTitle +
                                " | " + tvCategoryRadioText
                        }

                        setCoverImageForRadio(radioChannel)
                    }

                    setProductTitleText(tvCategoryRadioText)
                    setProductAuthorText("")
                }

            }
            // Buffering or playing requests a connectivity check and sets the alert flag, then
            // shows the pause button.
            PlayerStateEnum.BUFFERING, PlayerStateEnum.PLAYING -> {
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (eventPlayerStateChanged.product != null) {
                        setProductTitleText(eventPlayerStateChanged.product?.title)
                        setProductAuthorText(eventPlayerStateChanged.product?.author)
                        setCoverImage(eventPlayerStateChanged.product, eventPlayerStateChanged.product?.title)

                        if (eventPlayerStateChanged.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else if (eventPlayerStateChanged.chapter != null) {
                            setChapterTitleText(eventPlayerStateChanged.chapter?.title)

                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (eventPlayerStateChanged.newsItem != null) {
                        setProductTitleText(eventPlayerStateChanged.newsItem?.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(eventPlayerStateChanged.newsItem?.title)
                    }
                } else if (Application.instance.playerData.isRadio) {
                    var tvCategoryRadioText = ""
                    val radioChannel = eventPlayerStateChanged.radioChannel
                    if (radioChannel != null) {

                        tvCategoryRadioText = radioChannel.title

                        if (!radioChannel.categoryTitle.isNullOrEmpty()) {
                            tvCategoryRadioText = radioChannel.categoryTitle +
                                " | " + tvCategoryRadioText
                        }

                        setCoverImageForRadio(radioChannel)
                    }

                    setProductTitleText(tvCategoryRadioText)
                    setProductAuthorText("")
                }
                showPauseButton()
            }
            // On error the screen is cleared and every control is disabled, apart from the lock
            // button, which lockControls does not touch.
            PlayerStateEnum.ERROR -> {
                resetAllControls()
                lockControls(true)
            }
            // A pause shows the play button and, in preview mode, may open the preview popup
            // through showPopupWeb.
            PlayerStateEnum.PAUSED -> {
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (eventPlayerStateChanged.product != null) {
                        setProductTitleText(eventPlayerStateChanged.product?.title)
                        setProductAuthorText(eventPlayerStateChanged.product?.author)
                        setCoverImage(eventPlayerStateChanged.product, eventPlayerStateChanged.product?.title)

                        if (eventPlayerStateChanged.previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else if (eventPlayerStateChanged.chapter != null) {
                            setChapterTitleText(eventPlayerStateChanged.chapter?.title)
                        }
                    }

                } else if (Application.instance.playerData.isNewsItem) {
                    if (eventPlayerStateChanged.newsItem != null) {
                        setProductTitleText(eventPlayerStateChanged.newsItem?.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(eventPlayerStateChanged.newsItem?.title)
                    }
                } else if (Application.instance.playerData.isRadio) {

                    var tvCategoryRadioText = ""
                    val radioChannel = eventPlayerStateChanged.radioChannel
                    if (radioChannel != null) {
                        tvCategoryRadioText = radioChannel.title

                        if (!radioChannel.categoryTitle.isNullOrEmpty()) {
                            tvCategoryRadioText = radioChannel.categoryTitle +
                                " | " + tvCategoryRadioText
                        }

                        setCoverImageForRadio(radioChannel)
                    }
                    setProductTitleText(tvCategoryRadioText)
                    setProductAuthorText("")
                }
                showPlayButton()
                showPopupWeb(eventPlayerStateChanged)
            }
            // STOPPED resets the screen like STARTING. For catalog items it also refreshes
            // previewMode and offers the preview popup, but only when the event carries a product.
            PlayerStateEnum.STOPPED -> {
                resetAllControls()
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (eventPlayerStateChanged.product != null) {
                        setProductTitleText(eventPlayerStateChanged.product?.title)
                        setProductAuthorText(eventPlayerStateChanged.product?.author)
                        setCoverImage(eventPlayerStateChanged.product, eventPlayerStateChanged.product?.title)

                        previewMode = eventPlayerStateChanged.previewMode

                        if (previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else {
                            if (eventPlayerStateChanged.chapter != null) {
                                setChapterTitleText(eventPlayerStateChanged.chapter?.title)
                            }
                        }

                        showPopupWeb(eventPlayerStateChanged)
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (eventPlayerStateChanged.newsItem != null) {
                        setProductTitleText(eventPlayerStateChanged.newsItem?.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(eventPlayerStateChanged.newsItem?.title)
                    }
                } else if (Application.instance.playerData.isRadio) {

                    var tvCategoryRadioText = ""
                    val radioChannel = eventPlayerStateChanged.radioChannel
                    if (radioChannel != null) {
                        tvCategoryRadioText = radioChannel.title

                        if (!radioChannel.categoryTitle.isNullOrEmpty()) {
                            tvCategoryRadioText = radioChannel.categoryTitle +
                                " | " + tvCategoryRadioText
                        }

                        setCoverImageForRadio(radioChannel)
                    }

                    setProductTitleText(tvCategoryRadioText)
                    setProductAuthorText("")
                }
                showPlayButton()
            }
            // TERMINATED redraws like STOPPED, then closes the hosting activity, since nothing is
            // left to play.
            PlayerStateEnum.TERMINATED -> {
                resetAllControls()
                lockControls(false)

                if (Application.instance.playerData.isCatalogItem) {
                    if (eventPlayerStateChanged.product != null) {
                        setProductTitleText(eventPlayerStateChanged.product?.title)
                        setProductAuthorText(eventPlayerStateChanged.product?.author)
                        setCoverImage(eventPlayerStateChanged.product, eventPlayerStateChanged.product?.title)

                        previewMode = eventPlayerStateChanged.previewMode

                        if (previewMode) {
                            setChapterTitleText(Kite.string.get(R.string.preview))
                        } else {
                            if (eventPlayerStateChanged.chapter != null) {
                                setChapterTitleText(eventPlayerStateChanged.chapter?.title)
                            }
                        }
                    }
                } else if (Application.instance.playerData.isNewsItem) {
                    if (eventPlayerStateChanged.newsItem != null) {
                        setProductTitleText(eventPlayerStateChanged.newsItem?.title)
                        setChapterTitleText(Kite.string.get(R.string.player_title_news))
                        setProductAuthorText("")
                        setCoverImageForNews(eventPlayerStateChanged.newsItem?.title)
                    }
                } else if (Application.instance.playerData.isRadio) {
                    var tvCategoryRadioText = ""
                    val radioChannel = eventPlayerStateChanged.radioChannel
                    if (radioChannel != null) {
                        tvCategoryRadioText = radioChannel.title

                        if (!radioChannel.categoryTitle.isNullOrEmpty()) {
                            tvCategoryRadioText = radioChannel.categoryTitle +
                                " | " + tvCategoryRadioText
                        }

                        setCoverImageForRadio(radioChannel)
                    }

                    setProductTitleText(tvCategoryRadioText)
                    setProductAuthorText("")
                }

                showPlayButton()

                if (activity != null) {
                    activity!!.finish()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Runs on a background thread because its subscriber uses ASYNC. Each branch that touches
     * views posts to the main looper. The ADD_BOOKMARK branch posts from inside addNewBookmark,
     * while the chapter and bookmark list branches call their open methods directly from this
     * thread.
     */
    private fun processEventPlayerData(eventPlayerData: EventPlayerData) {
        val tag = eventPlayerData.tag
        val product = eventPlayerData.product
        val chapterList = eventPlayerData.chapters

        // On every data event, whatever its tag, the chapter buttons are refreshed from the
        // current chapter list. A news playlist of exactly one item dims and disables the chapter
        // and next buttons.
        Handler(Looper.getMainLooper()).post(Runnable {
            if (Application.instance.playerData.isCatalogItem) {
                setupChaptersButtons(chapterList)
            }

            if (Application.instance.playerData.isNewsItem) {
                var newsItemList = Application.instance.playerData.newsItemList
                if (newsItemList != null && newsItemList.size == 1) {
                    disableChapterButtons()
                }
            }
        })

        when (tag) {
            // The rewind and forward amount menus open only while the state is PLAYING; in any
            // other state a long tap does nothing.
            GET_PLAYER_DATA_TAG_SHOW_REWIND_MENU -> {
                if (eventPlayerData.state == PlayerStateEnum.PLAYING) {
                    Handler(Looper.getMainLooper()).post(Runnable {
                        showSkipRewindDialog(ForwardRewindEnum.REWIND)
                    })
                }
            }
            GET_PLAYER_DATA_TAG_SHOW_FORWARD_MENU -> {
                if (eventPlayerData.state == PlayerStateEnum.PLAYING) {
                    Handler(Looper.getMainLooper()).post(Runnable {
                        showSkipRewindDialog(ForwardRewindEnum.FORWARD)
                    })
                }
            }
            // The menu needs the news item for news content and the product for everything else;
            // the !! makes a missing one throw on the main thread.
            GET_PLAYER_DATA_TAG_SHOW_PLAYER_OPTIONS_MENU -> {
                Handler(Looper.getMainLooper()).post(Runnable {
                    if (Application.instance.playerData.isNewsItem) {
                        showPlayerOptionsForNewsItem(eventPlayerData.newsItem!!)
                    } else {
                        showPlayerOptions(eventPlayerData.product!!)
                    }
                })
            }
            GET_PLAYER_DATA_TAG_SHOW_PLAYBACK_TIME_DIALOG -> {
                // Both the speed and the sleep dialog pass through config hooks that currently
                // always return true.
                if (configShowPlaybackSpeedDialog()) {
                    Handler(Looper.getMainLooper()).post(Runnable { showSpeedDialog() })
                }
            }
            GET_PLAYER_DATA_TAG_ADD_BOOKMARK -> {
                addNewBookmark(product, chapterList, eventPlayerData.chapterIndex, eventPlayerData.currentPositionInSeconds)
            }
            GET_PLAYER_DATA_TAG_ADD_REMOVE_FAVORITE -> {
                Handler(Looper.getMainLooper()).post(Runnable {
                    if (Application.instance.playerData.isCatalogItem) {
                        addOrRemoveFromFavorite(eventPlayerData.product!!)
                    } else if (Application.instance.playerData.isNewsItem) {
                        addOrRemoveFromFavoriteForNews(eventPlayerData.newsItem!!)
                    }
                })
            }
            // The icon reflects whether the item is already saved: catalog items are looked up by
            // catalogId together with listId, news items by newsItemId.
            GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON -> {
                Handler(Looper.getMainLooper()).post(Runnable {
                    if (Application.instance.playerData.isCatalogItem) {
                        if (eventPlayerData.product != null) {
                            if (MyProductRepository.hasByCatalogIdAndListId(
                                    eventPlayerData.product!!.catalogId, listId
                                )
                            ) {
                                setFavoriteButtonChecked(true)
                            } else {
                                setFavoriteButtonChecked(false)
                            }
                        }
                    } else if (Application.instance.playerData.isNewsItem) {
                        if (eventPlayerData.newsItem != null) {
                            if (MyNewsItemRepository.hasByNewsItemId(
                                    eventPlayerData.newsItem!!.newsItemId
                                )
                            ) {
                                setFavoriteButtonChecked(true)
                            } else {
                                setFavoriteButtonChecked(false)
                            }
                        }
                    }
                })
            }
            GET_PLAYER_DATA_TAG_SHOW_TIME_TO_SLEEP_DIALOG -> {
                if (configShowSleepTimerDialog()) {
                    Handler(Looper.getMainLooper()).post(Runnable { showSleepDialog() })
                }
            }
            GET_PLAYER_DATA_TAG_CHAPTERS -> {
                goToChaptersList(product!!, listId)
            }
            GET_PLAYER_DATA_TAG_BOOKMARKS -> {
                goToBookmarkList(eventPlayerData.product!!)
            }
            // Locks on the class object while posting. Downloaded content calls the dialog method
            // with false, so no dialog is built. Otherwise the alert path runs only while
            // isFirstTimeCallingAlert is true: any earlier dialog is dismissed, a new one appears
            // if the network is down, and the flag is cleared.
            GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG -> {
                synchronized(PlayerFragment::class.java, {
                    Handler(Looper.getMainLooper()).post(Runnable {
                        if (eventPlayerData.isDownloaded) {
                            showPlayerNoConnectionAlertDialog(false)
                        } else if (configShowNoConnectionAlert()
                            && isFirstTimeCallingAlert
                        ) {
                            UIUtil.dismissDialog(playerNoConnectionDialog)
                            showPlayerNoConnectionAlertDialog(true)
                            isFirstTimeCallingAlert = false
                        }
                    })
                })
            }
        }
    }

    /**
     * The icon flips at once, while the repository change runs on the IO dispatcher, so the icon
     * shows the intended state before the write finishes.
     */
    private fun addOrRemoveFromFavoriteForNews(newsItem: NewsItem) {
        if (MyNewsItemRepository.hasByNewsItemId(newsItem.newsItemId)) {
            removeFromFavoriteForNews(newsItem)
            setFavoriteButtonChecked(false)
        } else {
            addToFavoriteForNews(newsItem)
            setFavoriteButtonChecked(true)
        }
    }

    /**
     * While alwaysLocked is set, the argument is ignored and everything is locked. btLock is not
     * in this list, so it stays usable to undo the lock. Each call also rewrites the skip labels
     * from the saved amounts and colors them by lock state.
     */
    private fun lockControls(lock: Boolean) {
        var lock = lock
        if (alwaysLocked) {
            lock = true
        }

        locked = lock

        if (ivCenterImage != null) {
            ivCenterImage!!.isEnabled = !locked
        }

        if (sbAudioProgress != null) {
            sbAudioProgress!!.isEnabled = !locked
        }

        if (btPrevious != null) {
            btPrevious!!.isEnabled = !locked
        }

        if (btRewind != null) {
            btRewind!!.isEnabled = !locked
        }

        if (btPlay != null) {
            btPlay!!.isEnabled = !locked
        }

        if (btPause != null) {
            btPause!!.isEnabled = !locked
        }

        if (btForward != null) {
            btForward!!.isEnabled = !locked
        }

        if (btNext != null) {
            btNext!!.isEnabled = !locked
        }

        if (btChaptersAndBookmarks != null) {
            btChaptersAndBookmarks!!.isEnabled = !locked
        }

        if (tvRewindTime != null) {
            // Refreshing the labels here keeps them in step with amounts saved through the forward
            // and rewind menus.
            tvRewindTime!!.text = SharedDataHelper.getPlayerRewindTime().toString()
        }

        if (btSleep != null) {
            btSleep!!.isEnabled = !locked
        }

        if (btPlaybackSpeed != null) {
            btPlaybackSpeed!!.isEnabled = !locked
        }

        if (btAddBookmark != null) {
            btAddBookmark!!.isEnabled = !locked
        }

        if (btAddOrRemoveToFavorite != null) {
            btAddOrRemoveToFavorite!!.isEnabled = !locked
        }

        if (btSpeed != null) {
            btSpeed!!.isEnabled = !locked
        }

        if (btGoToMenu != null) {
            btGoToMenu!!.isEnabled = !locked
        }

        if (btBookmarks != null) {
            btBookmarks!!.isEnabled = !locked
        }

        if (btClose != null) {
            btClose!!.isEnabled = !locked
        }

        if (btChapters != null) {
            btChapters!!.isEnabled = !locked
        }

        if (!locked) {
            if (tvRewindTime != null) {
                tvRewindTime!!.setTextColor(Kite.color.get(getTextViewTimeEnabledColor()))
            }
        } else {
            if (tvRewindTime != null) {
                tvRewindTime!!.setTextColor(Kite.color.get(getTextViewTimeDisabledColor()))
            }
        }

        if (tvForwardTime != null) {
            tvForwardTime!!.text = SharedDataHelper.getPlayerFowardTime().toString()
        }

        if (!locked) {
            if (tvForwardTime != null) {
                tvForwardTime!!.setTextColor(Kite.color.get(getTextViewTimeEnabledColor()))
            }
        } else {
            if (tvForwardTime != null) {
                tvForwardTime!!.setTextColor(Kite.color.get(getTextViewTimeDisabledColor()))
            }
        }
    }

    /**
     * Play and pause share one spot: exactly one of them is visible after each call.
     */
    private fun showPlayButton() {
        if (btPause != null) {
            btPause!!.visibility = View.GONE
        }
        if (btPlay != null) {
            btPlay!!.visibility = View.VISIBLE
        }
    }

    private fun showPauseButton() {
        if (btPlay != null) {
            btPlay!!.visibility = View.GONE
        }
        if (btPause != null) {
            btPause!!.visibility = View.VISIBLE
        }
    }

    /**
     * Chapter titles are rendered as HTML: on API 24 and later in legacy mode, below that with the
     * older single-argument fromHtml. A null text clears the view.
     */
    private fun setChapterTitleText(text: String?) {
        if (tvChapterTitle != null) {
            if (text != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (tvChapterTitle != null) {
                        tvChapterTitle!!.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
                    }

                } else {
                    if (tvChapterTitle != null) {
                        tvChapterTitle!!.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE)
                    }
                }
            } else if (tvChapterTitle != null) {
                tvChapterTitle!!.text = ""
            }
        }
    }

    /**
     * A null title clears the view instead of leaving the previous item's text. The author,
     * current-time and duration setters below follow the same rule.
     */
    private fun setProductTitleText(text: String?) {
        if (tvProductTitle != null) {
            if (text != null) {
                if (tvProductTitle != null) {
                    tvProductTitle!!.text = text
                }
            } else if (tvProductTitle != null) {
                tvProductTitle!!.text = ""
            }
        }
    }

    private fun setProductAuthorText(text: String?) {
        if (tvProductAuthor != null) {
            if (text != null) {
                if (tvProductAuthor != null) {
                    tvProductAuthor!!.text = text
                }
            } else if (tvProductAuthor != null) {
                tvProductAuthor!!.text = ""
            }
        }
    }

    private fun setCurrentTimeText(text: String?) {
        if (tvCurrentTime != null) {
            if (text != null) {
                if (tvCurrentTime != null) {
                    tvCurrentTime!!.text = text
                }
            } else if (tvCurrentTime != null) {
                tvCurrentTime!!.text = ""
            }
        }
    }

    private fun setDurationTimeText(text: String?) {
        if (tvDurationTime != null) {
            if (text != null) {
                if (tvDurationTime != null) {
                    tvDurationTime!!.text = text
                }
            } else if (tvDurationTime != null) {
                tvDurationTime!!.text = ""
            }
        }
    }

    /**
     * Both time labels show the player_zero_time string until the next media update arrives.
     */
    private fun resetCurrentTimeAndDurationTime() {
        setCurrentTimeText(Kite.string.get(R.string.player_zero_time))
        setDurationTimeText(Kite.string.get(R.string.player_zero_time))
    }

    private fun resetCoverImage() {
        if (ivCenterImage != null) {
            ivCenterImage!!.setImageBitmap(null)
        }
    }

    /**
     * The URL is built from the channel image with the COVER image type. Radio art uses
     * CENTER_CROP while product covers use FIT_CENTER. Success and failure both end the loading
     * state, and the placeholder and error drawables cover the time before and after.
     */
    private fun setCoverImageForRadio(radioChannel: RadioChannel) {

        if (context == null) {
            return
        }

        if (ivCenterImage != null) {
            if (context != null) {
                val radioImageUrl = UtilKotlin.getRadioImageUrl(
                    radioChannel.image, RadioImageTypeEnum.COVER.name,
                    requireContext()
                )
                ivCenterImage?.scaleType = ImageView.ScaleType.CENTER_CROP
                ivCenterImage?.load(radioImageUrl) {
                    scale(Scale.FIT)
                    placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                    error(getCoverImageDrawableForError())
                    listener(object : ImageRequest.Listener {
                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                            UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                            UIUtil.changeVisibility(progressBar, View.GONE, true)
                        }

                        override fun onError(request: ImageRequest, result: ErrorResult) {
                            UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                            UIUtil.changeVisibility(progressBar, View.GONE, true)
                        }
                    })
                }
            } else {
                UIUtil.changeVisibility(progressBar, View.GONE, true)
                UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
            }
        }
    }

    /**
     * Returns early without a context or a product. Otherwise the progress bar shows until the
     * load succeeds or fails, then the image is shown and the loading overlay hidden.
     */
    protected fun setCoverImage(product: Product?, title: String?) {

        if (context == null) {
            return
        }

        if (product == null) {
            return
        }

        if (ivCenterImage != null) {
            UIUtil.changeVisibility(progressBar, View.VISIBLE, true)

            var coverImagePath: String
            // A chapter with its own cover image uses the chapter-specific URL; otherwise, or when
            // no chapter is known, the product URL is used.
            if (chapter != null) {
                coverImagePath =
                    if (chapter!!.coverImage.isNullOrEmpty()) {
                        AppUtil.getProductUrl(product)
                    } else {
                        AppUtil.getProductUrl(product, chapter)
                    }
            } else {
                coverImagePath = AppUtil.getProductUrl(product)
            }

            // The background takes the chapter's most common color only when
            // UIUtil.useChapterColor allows it and a chapter exists; every other case uses the
            // product's color.
            if (UIUtil.useChapterColor(chapter)) {
                if (chapter != null) {
                    setPlayerBackground(chapter!!.mostCommonColor)
                } else {
                    setPlayerBackground(product.mostCommonColor)
                }
            } else {
                setPlayerBackground(product.mostCommonColor)
            }

            // An empty or null title gives an empty content description, so accessibility services
            // never read the previous item's title.
            if (TextUtils.isEmpty(title)) {
                if (ivCenterImage != null) {
                    ivCenterImage!!.contentDescription = ""
                }
            } else {
                if (ivCenterImage != null) {
                    ivCenterImage!!.contentDescription = title
                }
            }

            ivCenterImage?.scaleType = ImageView.ScaleType.FIT_CENTER

            ivCenterImage?.load(coverImagePath) {
                placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder, R.color.grey_800))
                error(getCoverImageDrawableForError())
                listener(object : ImageRequest.Listener {
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                        UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                        UIUtil.changeVisibility(progressBar, View.GONE, true)
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
                        UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
                        UIUtil.changeVisibility(progressBar, View.GONE, true)
                    }
                })
            }
        } else {
            UIUtil.changeVisibility(progressBar, View.GONE, true)
            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
        }
    }

    /**
     * News items always show the bundled news logo on a black background, so no image is loaded
     * over the network and the loading state ends at once.
     */
    private fun setCoverImageForNews(reportTitle: String?) {

        if (context == null) {
            return
        }

        if (ivCenterImage != null) {
            ivCenterImage!!.setImageDrawable(Kite.drawable.get(R.drawable.ic_player_logo_news))
            setPlayerBackgroundForNews()
            UIUtil.changeVisibility(ivCenterImage, View.VISIBLE, true)
            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
            UIUtil.changeVisibility(progressBar, View.GONE, true)

            if (TextUtils.isEmpty(reportTitle)) {
                if (ivCenterImage != null) {
                    ivCenterImage!!.contentDescription = ""
                }
            } else {
                if (ivCenterImage != null) {
                    ivCenterImage!!.contentDescription = reportTitle
                }
            }
        } else {
            UIUtil.changeVisibility(progressBar, View.GONE, true)
            UIUtil.changeVisibility(relativeLayout, View.INVISIBLE, true)
        }
    }

    /**
     * A null or empty value, or any value containing FFFFFF (white), is replaced by #000000.
     * Color.parseColor throws IllegalArgumentException for any other string it cannot read.
     */
    protected open fun setPlayerBackground(colorStr: String?) {
        var colorStr = colorStr

        if (colorStr == null || colorStr.isEmpty() ||
            colorStr.contains("FFFFFF")
        ) {
            colorStr = "#000000"
        }

        // The background fades from the item color at the top to black at the bottom, e.g. #3366AA
        // at the top and black at the bottom.
        val colors =
            intArrayOf(Color.parseColor(colorStr), Color.BLACK)

        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            colors
        )

        gradientDrawable.cornerRadius = 0f

        gradientBackground?.background = gradientDrawable

        // The seek bar's track and thumb are tinted white whatever the background color.
        val progressDrawable = sbAudioProgress?.progressDrawable
        progressDrawable?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(R.color.white),
            PorterDuff.Mode.SRC_IN
        )

        val thumbDrawable = sbAudioProgress?.thumb
        thumbDrawable?.colorFilter = PorterDuffColorFilter(
            Kite.color.get(R.color.white),
            PorterDuff.Mode.SRC_IN
        )
    }

    private fun getTextViewTimeEnabledColor(): Int {
        return R.color.grey_50
    }

    private fun getTextViewTimeDisabledColor(): Int {
        return R.color.green_50
    }


    private fun setPlayerBackgroundForNews() {
        if (context == null) {
            return
        }

        val colors = intArrayOf(Kite.color.get(R.color.black), Color.BLACK)
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)

        gradientDrawable.cornerRadius = 0f

        gradientBackground?.background = gradientDrawable

        val progressDrawable = sbAudioProgress?.progressDrawable
        progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white), PorterDuff.Mode.SRC_IN)

        val thumbDrawable = sbAudioProgress?.thumb
        thumbDrawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white), PorterDuff.Mode.SRC_IN)
    }

    /**
     * Clears every label, the progress, the cover and both times; used on STARTING, ERROR, STOPPED
     * and TERMINATED.
     */
    private fun resetAllControls() {
        setChapterTitleText("")
        setProductTitleText("")
        setProductAuthorText("")
        setProgress(0)
        resetCoverImage()
        resetCurrentTimeAndDurationTime()
    }

    private fun setProgress(value: Int) {

        if (sbAudioProgress != null) {
            sbAudioProgress!!.progress = value
        }
    }

    /**
     * Updates only the two labels; used while the user drags the seek bar, so the bar keeps its
     * position under the finger.
     */
    private fun setCurrentTimeAndDurationTime(currentPosition: Long, duration: Long) {
        var timestamp: String
        if (tvCurrentTime != null) {
            timestamp = Utils.toClockTimestampInSecondsFormat(currentPosition)

            if (tvCurrentTime != null) {
                tvCurrentTime!!.text = timestamp
            }
        }

        if (tvDurationTime != null) {
            timestamp = Utils.toClockTimestampInSecondsFormat(duration)

            if (tvDurationTime != null) {
                tvDurationTime!!.text = timestamp
            }
        }
    }

    private fun setCurrentTimeAndDurationAndProgress(
        currentPosition: Long,
        duration: Long,
        progress: Int
    ) {

        if (sbAudioProgress != null) {
            // progress is a percentage of the chapter
            sbAudioProgress!!.max = 100
        }

        // Saved for the end-of-chapter sleep option, e.g. a duration of 1200000 at position 900000
        // leaves 300000 ms.
        timeToEndChapter = duration - currentPosition

        // A restart requested after a seek runs here, once, using the remainder just computed.
        if (updateSleepTime) {
            setSleepTimeToEndChapter()
            updateSleepTime = false
        }

        setProgress(progress)

        var timestamp: String
        if (tvCurrentTime != null) {
            timestamp = Utils.toClockTimestampInSecondsFormat(currentPosition)

            if (tvCurrentTime != null) {
                tvCurrentTime!!.text = timestamp
            }
        }

        if (tvDurationTime != null) {
            timestamp = Utils.toClockTimestampInSecondsFormat(duration)

            if (tvDurationTime != null) {
                tvDurationTime!!.text = timestamp
            }
        }
    }

    /**
     * Stores a bookmark at the given second of the chosen chapter, then shows a brief toast-like
     * dialog that opens the bookmark form when tapped. Nothing happens in preview mode.
     */
    private fun addNewBookmark(
        product: Product?,
        chapterList: ArrayList<ProductChapter>?,
        chapterIndex: Int,
        time: Long
    ) {
        if (configShowBookmark() == false) {
            return
        }

        Handler(Looper.getMainLooper()).post(Runnable {
            // -1 means no chapter is known. An index past the end of the list is also skipped
            // without any message.
            if (chapterList != null && chapterIndex != -1) {
                if (chapterIndex <= chapterList.size - 1) {
                    // A null product, or one the customer cannot access, stops here before
                    // anything is stored.
                    if (product == null || !CustomerSystemService.canAccessProduct(product).canAccess) {
                        return@Runnable
                    }
                    val chapter = chapterList[chapterIndex]

                    // The dialog has no title and a transparent window, and dims what is behind it
                    // by 0.25.
                    val dialogFrameToast =
                        Dialog(requireActivity(), R.style.AlertDialog_AddBookmarkDialog)
                    dialogFrameToast.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    if (dialogFrameToast.window != null) {
                        dialogFrameToast.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    }
                    dialogFrameToast.setContentView(R.layout.toast_edit_text_bookmark)
                    dialogFrameToast.window
                        ?.setBackgroundDrawableResource(android.R.color.transparent)
                    val layoutParams = dialogFrameToast.window?.attributes
                    layoutParams?.dimAmount = 0.25f
                    dialogFrameToast.window?.attributes = layoutParams
                    dialogFrameToast.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // The bookmark is inserted before the dialog shows, so it is kept even if the
                    // user never taps the dialog. The position in seconds is narrowed to Int.
                    val newBookmarkId = BookmarkRepository.insert(
                        LocalBookmark(
                            0L,
                            chapter.chapterId,
                            product.catalogId,
                            product.catalogType,
                            time.toInt(),
                            0L,
                            DateTime.getCurrentDateTime(),
                            CustomerHelper.getToken(),
                            "",
                            0,
                            false,
                            false,
                            "audio",
                            HashMap<String, String>(),
                            DateTime.getCurrentDateTime(),
                            DateTime.getCurrentDateTime()
                        )
                    )
                    val localBookmark = BookmarkRepository.findById(newBookmarkId)

                    val newBookmarkContainer =
                        dialogFrameToast.findViewById<View>(R.id.new_bookmark_container) as FrameLayout
                    // Tapping pauses playback and opens the bookmark form in CREATE mode with the
                    // stored bookmark. Any exception is only printed.
                    newBookmarkContainer.setOnClickListener(View.OnClickListener {
                        try {
                            PlayerUtil.pause()
                            startActivity(
                                PlayerBookmarkFormActivity.newIntent(
                                    requireContext(),
                                    FormMethodEnum.CREATE,
                                    product,
                                    chapter,
                                    localBookmark
                                )
                            )
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    })

                    // Closes the dialog after 3000 ms if it is still showing; the one-second ticks
                    // do nothing.
                    val timer = object : CountDownTimer(3000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {}

                        override fun onFinish() {
                            if (dialogFrameToast.isShowing) {
                                UIUtil.dismissDialog(dialogFrameToast)
                            }
                        }
                    }
                    timer.start()
                    // Any exception from show is ignored; the bookmark is already stored by then.
                    try {
                        dialogFrameToast.show()
                    } catch (ex: Exception) {
                    }
                }
            }
        })
    }

    /**
     * Bookmarks are refused only in preview mode.
     */
    private fun configShowBookmark(): Boolean {
        if (previewMode) {
            return false
        }
        return true
    }


    /**
     * These hooks always return true and are the single switches for downloads, the no-connection
     * alert and the sleep and speed dialogs.
     */
    private fun configShowDownload(): Boolean {
        return true
    }

    private fun configShowNoConnectionAlert(): Boolean {
        return true
    }

    private fun configShowSleepTimerDialog(): Boolean {
        return true
    }

    private fun configShowPlaybackSpeedDialog(): Boolean {
        return true
    }


    /**
     * Position 0 times the sleep to the end of the chapter; positions 1 to 5 map to 10, 15, 30, 45
     * and 60 minutes. Any earlier extra time is dropped first, so e.g. position 3 restarts the
     * timer at exactly 1800000 ms.
     */
    protected fun openDialogSleepTimerWithEndChapter(position: Int) {
        timeAddedToSleepCountdown = 0
        when (position) {
            0 -> {
                setSleepTimeToEndChapter()

            }
            1 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(10)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            2 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(15)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            3 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(30)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            4 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(45)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            5 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(60)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
        }
    }

    /**
     * The same durations as the catalog version, shifted down by one because the end-of-chapter
     * option was removed: position 0 is 10 minutes and position 4 is 60 minutes.
     */
    protected fun openDialogSleepTimerWithoutEndChapter(position: Int) {
        timeAddedToSleepCountdown = 0
        when (position) {
            0 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(10)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            1 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(15)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            2 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(30)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            3 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(45)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
            4 -> {
                selectedSleepTime = TimeUnit.MINUTES.toMillis(60)
                sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
                PlayerUtil.cancelSleepTimer()
                PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
            }
        }
    }

    /**
     * Positions 0 to 7 map to 0.75, 1.0, 1.25, 1.5, 1.75, 2.0, 2.5 and 3.0. The value is applied
     * to the player, saved, and then shown on the speed label.
     */
    protected fun setSpeedValue(position: Int) {
        var f = 0f

        timeAddedToSleepCountdown = 0
        when (position) {
            0 -> {
                f = 0.75f
            }
            1 -> {
                f = 1.0f
            }
            2 -> {
                f = 1.25f
            }
            3 -> {
                f = 1.5f
            }
            4 -> {
                f = 1.75f
            }
            5 -> {
                f = 2.0f
            }
            6 -> {
                f = 2.5f
            }
            7 -> {
                f = 3.0f
            }
        }

        PlayerUtil.changePlaybackSpeed(f)
        SharedDataHelper.setPlayerSpeedValue(f)
        showPlayerSpeed()
    }

    /**
     * Whole numbers drop the decimals and others keep them, so 2.0 shows "2x" and 1.25 shows
     * "1.25x". Only "1x" uses the default color; every other speed uses the changed color. The
     * label fades in on each call.
     */
    private fun showPlayerSpeed() {
        var tvSleepText: String = ""
        var speed = SharedDataHelper.getPlayerSpeedValue()

        if (speed % 1f == 0f) {
            tvSleepText = "${speed.roundToInt()}x"
            tvPlayerSpeed?.text = tvSleepText
        } else {
            tvSleepText = "${speed}x"
            tvPlayerSpeed?.text = tvSleepText
        }

        if (tvPlayerSpeed?.text == "1x") {
            tvPlayerSpeed?.setTextColor(ContextCompat.getColor(requireContext(),
                getTextViewPlayerSpeedDefaultColor()))
        } else {
            tvPlayerSpeed?.setTextColor(ContextCompat.getColor(requireContext(),
                getTextViewPlayerSpeedChangedColor()))
        }

        val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.fade_in)
        tvPlayerSpeed?.startAnimation(animation)
    }

    /**
     * The choice is read from the list's checked position when OK is pressed. Positions 0 to 4 add
     * 10, 15, 30, 45 or 60 minutes to the running total and restart the timer with that total. The
     * amount is also stored as the extra time, which the end-of-chapter option later adds to the
     * chapter remainder.
     */
    private fun showAddMoreSleepTimeDialog() {
        AlertDialog.Builder(activity)
            .setTitle(Kite.string.get(R.string.player_fragment_dialog_sleep_more_time_choices))
            .setSingleChoiceItems(R.array.time_to_sleep_add_time_options, 0) { dialog, which -> }
            .setPositiveButton(Kite.string.get(R.string.dialog_ok_button)) { dialog, _ ->
                val selectedPosition = (dialog as AlertDialog).listView.checkedItemPosition
                when (selectedPosition) {
                    0 -> {
                        timeAddedToSleepCountdown = TimeUnit.MINUTES.toMillis(10)
                        sumOfSleepTimeCountdown += TimeUnit.MINUTES.toMillis(10)
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                    1 -> {
                        timeAddedToSleepCountdown = TimeUnit.MINUTES.toMillis(15)
                        sumOfSleepTimeCountdown += TimeUnit.MINUTES.toMillis(15)
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                    2 -> {
                        timeAddedToSleepCountdown = TimeUnit.MINUTES.toMillis(30)
                        sumOfSleepTimeCountdown += TimeUnit.MINUTES.toMillis(30)
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                    3 -> {
                        timeAddedToSleepCountdown = TimeUnit.MINUTES.toMillis(45)
                        sumOfSleepTimeCountdown += TimeUnit.MINUTES.toMillis(45)
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                    4 -> {
                        timeAddedToSleepCountdown = TimeUnit.MINUTES.toMillis(60)
                        sumOfSleepTimeCountdown += TimeUnit.MINUTES.toMillis(60)
                        PlayerUtil.cancelSleepTimer()
                        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, false)
                    }
                }
            }
            .setNegativeButton(Kite.string.get(R.string.dialog_cancel_button))
            { dialog, which -> dialog.dismiss() }.show()
    }

    /**
     * The true flag marks this as an end-of-chapter timer. The length is the chapter remainder
     * plus any extra time, e.g. 240000 ms left plus 10 minutes gives 840000. Paused playback is
     * resumed so that the chapter can actually reach its end.
     */
    private fun setSleepTimeToEndChapter() {
        selectedSleepTime = timeToEndChapter
        sumOfSleepTimeCountdown = selectedSleepTime + timeAddedToSleepCountdown
        PlayerUtil.cancelSleepTimer()
        PlayerUtil.startSleepTimer(sumOfSleepTimeCountdown, true)

        if (Application.instance.playerData.playerState == PlayerStateEnum.PAUSED) {
            PlayerUtil.play(actionPlaySource)
        }
    }

    /**
     * The countdown uses the same format as the media handler, e.g. 90000 ms shows 00:01:30.
     * Visibility follows isCanShow, so the timer's owner decides when the row disappears.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventSleepTimerChanged(eventSleepTimer: EventSleepTimerChanged) {
        val millisUntilFinished = eventSleepTimer.millisUntilFinished
        val time = String.format(
            FORMAT,
            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
        )

        val endChapterText: String = "" + time

        if (tvCountDown != null) {
            tvCountDown!!.text = endChapterText
        }

        if (tvCountDown != null) {
            tvCountDown!!.setOnClickListener { showAddMoreSleepTimeDialog() }
        }

        showCountDown = eventSleepTimer.isCanShow
        setShowCountDown()
    }

    /**
     * Each time the screen resumes, it asks for a status update when the player service has the
     * matching kind of item loaded. If nothing matching is loaded, or no content type is set at
     * all, the hosting activity is closed.
     */
    override fun onResume() {
        super.onResume()

        if (Application.instance.playerData.isCatalogItem) {
            if (PlayerBackgroundService.hasProductLoaded()) {
                PlayerUtil.status()
            } else {
                if (activity != null) {
                    activity!!.finish()
                }
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (PlayerBackgroundService.hasNewsItemLoaded()) {
                PlayerUtil.status()
            } else {
                if (activity != null) {
                    activity!!.finish()
                }
            }
        } else if (Application.instance.playerData.isRadio) {
            if (PlayerBackgroundService.hasRadioLoaded()) {
                PlayerUtil.status()
            } else {
                if (activity != null) {
                    activity!!.finish()
                }
            }
        } else if ((!Application.instance.playerData.isCatalogItem) &&
            (!Application.instance.playerData.isNewsItem) &&
            (!Application.instance.playerData.isRadio)
        ) {
            if (activity != null) {
                activity!!.finish()
            }
        }
    }

    /**
     * Rewinding by the given number of seconds also requests a connectivity check and arms the
     * alert flag.
     */
    private fun actionRewind(rewindValue: Int) {
        PlayerUtil.rewind(rewindValue)
        PlayerUtil.data(PlayerFragment.GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
        isFirstTimeCallingAlert = true
    }

    /**
     * Forwards by the given amount and requests a connectivity check, without setting the alert
     * flag.
     */
    private fun actionForward(forwardValue: Int) {
        PlayerUtil.forward(forwardValue)
        PlayerUtil.data(PlayerFragment.GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
    }

    private fun setRewindText(value: String) {
        if (tvRewindTime != null) {
            tvRewindTime!!.text = value
        }
    }

    private fun setForwardText(value: String) {
        if (tvForwardTime != null) {
            tvForwardTime!!.text = value
        }
    }

    /**
     * Called for an amount picked in the forward or rewind menu. It updates the matching label,
     * skips once by that amount right away, and saves it as the new default for the button.
     */
    internal fun handleForwardRewindMenuClick(
        selectedText: String,
        selectValue: Int,
        forwardRewindEnum: ForwardRewindEnum
    ) {
        if (forwardRewindEnum === ForwardRewindEnum.FORWARD) {
            setForwardText(selectedText)
            actionForward(selectValue)
            SharedDataHelper.setPlayerFowardTime(selectValue)
        } else {
            setRewindText(selectedText)
            actionRewind(selectValue)
            SharedDataHelper.setPlayerRewindTime(selectValue)
        }
    }

    /**
     * Opens the preview popup only in preview mode, and only when the product is unknown or not a
     * podcast; podcast previews never open it.
     */
    private fun showPopupWeb(eventPlayerStateChanged: EventPlayerStateChanged) {
        if (configShowPopupWeb()) {
            val product = eventPlayerStateChanged.product

            if (eventPlayerStateChanged.previewMode) {
                if ((product == null) ||
                    (!ProductHelper.isPodcastType(product))
                ) {
                    PopupWebSystemService.open(
                        context,
                        "listen-preview",
                        false,
                        ReferenceAction("player", "player"),
                        ReferenceScreen(
                            getScreenTypeForAnalytics(),
                            getScreenNameForAnalytics()
                        ),
                        ReferenceAction("product-preview", "pricing-page"),
                        ReferenceScreen(
                            getScreenTypeForAnalytics(),
                            getScreenNameForAnalytics()
                        ),
                        null
                    )
                }
            }

        }
    }

    /**
     * Open hook that lets subclasses turn the preview popup off.
     */
    protected open fun configShowPopupWeb(): Boolean {
        return true
    }

    /**
     * Sets the lock button INVISIBLE, so it keeps its layout space but cannot be seen or tapped;
     * subclasses may override this.
     */
    protected open fun showLockButton() {
        if (btLock != null) {
            btLock!!.visibility = View.INVISIBLE
        }
    }

    protected open fun showBookmarkButton() {
        if (btBookmarks != null) {
            btBookmarks!!.visibility = View.VISIBLE
        }

        if (btAddBookmark != null) {
            btAddBookmark!!.visibility = View.VISIBLE
        }
    }

    protected open fun showMenuButton() {
        if (btGoToMenu != null) {
            btGoToMenu!!.visibility = View.VISIBLE
        }
    }

    /**
     * Open so subclasses can supply their own dialog; the speed, sleep and skip dialogs are all
     * built through here.
     */
    protected open fun createPlayerDialog(
        dialogType: PlayerDialogEnum,
        string: String,
        options: ArrayList<String>
    ): PlayerDialogFragment {
        return PlayerDialogFragment.newInstance(
            dialogType, string,
            options
        )
    }

    /**
     * Only acts when the visibility actually changes, so the frequent progress and timer events do
     * not re-tint the icon each time. The sleep icon is tinted with the primary color while the
     * countdown shows and white when it is hidden.
     */
    protected open fun setShowCountDown() {
        if (showCountDown) {
            if (sleepContainer != null && sleepContainer!!.visibility != View.VISIBLE) {
                sleepContainer!!.visibility = View.VISIBLE
                val iconDrawable = btSleep?.drawable
                iconDrawable?.colorFilter = PorterDuffColorFilter(
                    Kite.color.get(R.color.colorPrimary),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        } else {
            if (sleepContainer != null && sleepContainer!!.visibility != View.GONE) {
                sleepContainer!!.visibility = View.GONE
                val iconDrawable = btSleep?.drawable
                iconDrawable?.colorFilter = PorterDuffColorFilter(
                    Kite.color.get(R.color.white),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }
    }

    private fun showChapterListButton() {
        if (btChapters != null) {
            btChapters!!.visibility = View.VISIBLE
        }
    }

    private fun hideBookmarkButton() {
        if (btBookmarks != null) {
            btBookmarks!!.visibility = View.GONE
        }
        if (btAddBookmark != null) {
            btAddBookmark!!.visibility = View.GONE
        }
    }

    private fun hideMenuButton() {
        if (btGoToMenu != null) {
            btGoToMenu!!.visibility = View.GONE
        }
    }

    protected fun hideChapterListButton() {
        if (btChapters != null) {
            btChapters!!.visibility = View.GONE
        }
    }

    /**
     * Enabled chapter and next buttons are fully opaque; disableChapterButtons dims the same two
     * buttons to half alpha.
     */
    protected fun enabledChapterButtons() {
        if (btChapters != null) {
            btChapters!!.isEnabled = true
        }

        if (btChapters != null) {
            btChapters!!.alpha = 1f
        }

        if (btNext != null) {
            btNext!!.isEnabled = true
        }

        if (btNext != null) {
            btNext!!.alpha = 1f
        }
    }

    private fun disableChapterButtons() {
        if (btChapters != null) {
            btChapters!!.isEnabled = false
        }

        if (btChapters != null) {
            btChapters!!.alpha = 0.5f
        }

        if (btNext != null) {
            btNext!!.isEnabled = false
        }

        if (btNext != null) {
            btNext!!.alpha = 0.5f
        }
    }

    private fun getCoverImageDrawableForError(): Int {
        return R.drawable.ic_product_placeholder
    }

    private fun getTextViewPlayerSpeedChangedColor (): Int {
        return R.color.colorPrimary
    }

    private fun getTextViewPlayerSpeedDefaultColor (): Int {
        return R.color.white
    }

    companion object {

        /**
         * Tags sent through PlayerUtil.data and matched in processEventPlayerData. A new action
         * needs both a sender and a branch there that share the same tag.
         */
        const val GET_PLAYER_DATA_TAG_SHOW_REWIND_MENU = "show-rewind-menu"
        const val GET_PLAYER_DATA_TAG_SHOW_FORWARD_MENU = "show-forward-menu"
        const val GET_PLAYER_DATA_TAG_SHOW_PLAYER_OPTIONS_MENU = "show-player-options-menu"
        const val GET_PLAYER_DATA_TAG_SHOW_PLAYBACK_TIME_DIALOG = "show-playback-time-dialog"
        const val GET_PLAYER_DATA_TAG_ADD_BOOKMARK = "add-bookmark"
        const val GET_PLAYER_DATA_TAG_ADD_REMOVE_FAVORITE = "add-remote-favorite"
        const val GET_PLAYER_DATA_TAG_SHOW_FAVORITE_BUTTON = "show-favorite-button"
        const val GET_PLAYER_DATA_TAG_SHOW_TIME_TO_SLEEP_DIALOG = "show-time-to-sleep-dialog"
        const val GET_PLAYER_DATA_TAG_CHAPTERS = "chapters"
        const val GET_PLAYER_DATA_TAG_BOOKMARKS = "bookmarks"
        const val GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG =
            "show-no-internet-connection-dialog"

        /**
         * Source value given to the kids dialog when it is opened from this player.
         */
        const val SOURCE_EXIT = 1

        /**
         * The only path that puts listId into the arguments, where onGetArguments reads it back.
         */
        fun newInstance(listId: Long): PlayerFragment {
            val args = Bundle()
            args.putLong("listId", listId)

            val fragment = PlayerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each favorite task runs on the IO dispatcher and is given this fragment; the callers have
     * already flipped the icon by then.
     */
    private fun addToFavorite(product: Product) {
        launch(Dispatchers.IO) {
            addToFavoriteTask(product, this@PlayerFragment)
        }
    }

    private fun addToFavoriteForNews(newsItem: NewsItem) {
        launch(Dispatchers.IO) {
            addToFavoriteForNewsTask(newsItem, this@PlayerFragment)
        }
    }

    private fun removeFromFavorite(product: Product) {
        launch(Dispatchers.IO) {
            removeFromFavoriteTask(product, this@PlayerFragment)
        }
    }

    private fun removeFromFavoriteForNews(newsItem: NewsItem) {
        launch(Dispatchers.IO) {
            removeFromFavoriteForNewsTask(newsItem, this@PlayerFragment)
        }
    }

    /**
     * Picks the filled or unselected favorite icon; subclasses can swap both through the open icon
     * properties.
     */
    private fun setFavoriteButtonChecked(checked: Boolean) {
        if (checked) {
            btAddOrRemoveToFavorite?.setImageResource(playerAddedToMyProductListButtonIconRes)
        } else {
            btAddOrRemoveToFavorite?.setImageResource(playerRemoveFromMyProductListButtonIconRes)
        }
    }

    /**
     * locked mirrors the current enabled state, and the lock button toggles it. alwaysLocked is
     * the user's lock, which forces lockControls to lock whatever it is passed.
     */
    var locked = false
    private var alwaysLocked = false
    /**
     * Stores the user's lock choice, swaps the lock icon and applies it to every control at once.
     */
    protected open fun setPlayerLocked(playerLocked: Boolean) {
        alwaysLocked = playerLocked
        if (alwaysLocked) {
            btLock?.setImageResource(playerLockedButtonIconRes)
        } else {
            btLock?.setImageResource(playerUnlockedButtonIconRes)
        }
        lockControls(alwaysLocked)
    }

    /**
     * A catalog favorite is keyed by catalogId together with listId, so the same product in
     * another list counts as a separate entry.
     */
    private fun addOrRemoveFromFavorite(product: Product) {
        if (MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)) {
            removeFromFavorite(product)

            setFavoriteButtonChecked(false)
        } else {
            addToFavorite(product)

            setFavoriteButtonChecked(true)
        }
    }

    /**
     * Queues a catalog download for this product with listId. A toast appears when it is queued;
     * failures show nothing.
     */
    protected fun startDownload(product: Product) {
        if (!configShowDownload())
            return

        DownloadSystemService.download(
            requireContext(), product, 0L, "Player",
            listId, ReferenceAction("player", "player"), ReferenceScreen(
                getScreenTypeForAnalytics(), getScreenNameForAnalytics()
            ), null, ReferenceAction("player", "pricing-page"),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            object : DownloadSystemServiceDownloadListener {
                override fun onSuccess() {
                    Toast.makeText(context, Kite.string.get(R.string.download_add_on_queue), Toast.LENGTH_SHORT).show()
                }

                override fun onError() {}
            }
        )
    }

    /**
     * Queues a news download. As with products, only success shows a toast and errors are silent.
     */
    protected fun startDownloadNewsItem(newsItem: NewsItem) {
        if (!configShowDownload())
            return

        DownloadSystemService.downloadNewsItem(
            requireContext(), newsItem, 0L, ReferenceAction("player", "player"), ReferenceScreen(
                getScreenTypeForAnalytics(), getScreenNameForAnalytics()
            ),
            object : DownloadSystemServiceDownloadListener {
                override fun onSuccess() {
                    Toast.makeText(context, Kite.string.get(R.string.download_add_on_queue), Toast.LENGTH_SHORT).show()
                }

                override fun onError() {}
            }
        )
    }

    /**
     * Open icon resources, so subclasses can restyle the lock and favorite buttons without
     * overriding their logic.
     */
    protected open val playerLockedButtonIconRes: Int = R.drawable.ic_closed_lock

    protected open val playerUnlockedButtonIconRes: Int = R.drawable.ic_open_lock

    protected open val playerAddedToMyProductListButtonIconRes: Int = R.drawable.ic_play_favorite

    protected open val playerRemoveFromMyProductListButtonIconRes: Int = R.drawable.ic_play_favorite_unselected


    /**
     * Shows the kids dialog tagged with SOURCE_EXIT; the close callback below ignores its result.
     */
    protected open fun showParentalDialog() {
        kidsDialogFragment = KidsDialogFragment()
        kidsDialogFragment!!.source = PlayerFragment.SOURCE_EXIT
        if (kidsDialogFragment != null) {
            kidsDialogFragment!!.show(childFragmentManager, "dialog")
        }
    }

    /**
     * Builds the alert only when show is true and no network is available. It cannot be cancelled
     * by tapping outside, and it is kept in a field so a later check or a reconnect can dismiss
     * it.
     */
    private fun showPlayerNoConnectionAlertDialog(show: Boolean) {
        if (!Utils.isNetworkAvailable() && show) {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(Kite.string.get(R.string.alert_for_no_internet_player))
            builder.setCancelable(false)
            builder.setPositiveButton(
                Kite.string.get(R.string.dialog_ok_button)
            ) { dialog, _ -> dialog.dismiss() }
            val dialog = builder.create()
            playerNoConnectionDialog = dialog
            UIUtil.showPlayerNoConnectionAlertDialog(dialog)
        }
    }

    private var kidsDialogFragment: KidsDialogFragment? = null

    /**
     * Closes any open kids dialog and fully unlocks the player, clearing alwaysLocked as well.
     */
    fun dismissParentalControlDialog() {
        if (kidsDialogFragment != null) {
            kidsDialogFragment!!.dismiss()
        }

        locked = false
        setPlayerLocked(false)
    }

    /**
     * Reconnecting dismisses a showing alert. On disconnect, a check is requested only when no
     * alert is showing and the flag is false, so repeated disconnect events do not stack dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNetworkStateChanged(eventNetwork: EventNetworkStateChanged) {
        if (eventNetwork.isConnected) {
            if (UIUtil.checkIfAlertDialogIsShowing(playerNoConnectionDialog)) {
                Logger.d("DISMISS")
                UIUtil.dismissDialog(playerNoConnectionDialog)
            }
        } else {
            if ((UIUtil.checkIfAlertDialogIsShowing(playerNoConnectionDialog) == false) &&
                (isFirstTimeCallingAlert == false)
            ) {
                PlayerUtil.data(GET_PLAYER_DATA_TAG_SHOW_NO_INTERNET_CONNECTION_DIALOG)
                isFirstTimeCallingAlert = true
            }
        }
    }

    /**
     * Intentionally empty: closing the kids dialog changes nothing on this screen.
     */
    override fun onCloseKidsDialogFragment(success: Boolean, source: Int) {}
}
