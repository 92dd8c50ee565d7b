/*
 * Holds the NPS rating in a StateFlow for the dialog to draw, sends it through send, and decides
 * when the prompt is due. isDue, in the companion, reads and writes the "nps" event expiry in
 * SharedDataHelper. secondsToNextOpenByRating gives the wait that follows a rating.
 */
package br.com.brisatia.ubookapp.ui.nps.viewmodels

import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel

import com.brisatia.helper.SharedDataHelper

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The NPS prompt: the rating chosen (0 to 10, -1 before a choice) and its sending (submitNPS),
 * after which sent is true.
 */
class NetPromotingScoreViewModel : BaseViewModel() {
    val rating: MutableStateFlow<Int> by lazy { MutableStateFlow(-1) }
    val sent: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }

    fun setRating(value: Int) {
        rating.value = value
    }

    fun send() {
        val value = rating.value
        // With no rating chosen yet (-1), nothing is sent.
        if (value < 0) return
        launch(Dispatchers.IO) {
            submitNPS(value, this@NetPromotingScoreViewModel)
            // sent flips on the main thread after submitNPS returns, and the dialog reacts to it.
            withContext(Dispatchers.Main) { sent.value = true }
        }
    }

    /**
     * How long the prompt waits before it asks again: detractors (0 to 6) sooner than passives (7,
     * 8), promoters (9, 10) latest.
     */
    fun secondsToNextOpenByRating(rating: Int): Int = TimeUnit.DAYS.toSeconds(
        when {
            // A 6 gives 90 days, 7,776,000 seconds. An 8 gives 120 days, 10,368,000, and a 10
            // gives 180 days, 15,552,000, all well inside Int. Any value below 0 also falls in
            // this first branch.
            rating <= 6 -> 90L
            rating <= 8 -> 120L
            else -> 180L
        }
    ).toInt()

    companion object {
        const val EVENT_NAME = "nps"
        private val FIRST_OPEN_DELAY = TimeUnit.DAYS.toSeconds(7).toInt()

        /**
         * True when the "nps" event's expiry has passed. The first time it is asked, the expiry is
         * set a week ahead, so a new customer is not asked at once.
         */
        fun isDue(): Boolean {
            if (!SharedDataHelper.hasEventExpireByName(EVENT_NAME)) {
                // FIRST_OPEN_DELAY is 7 days, 604,800 seconds.
                SharedDataHelper.setEventExpireSecondsByName(EVENT_NAME, FIRST_OPEN_DELAY)
                return false
            }
            return SharedDataHelper.getEventExpireHasExpiredByName(EVENT_NAME)
        }
    }
}
