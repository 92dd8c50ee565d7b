package br.com.brisatia.ubookapp.event

/**
 * Posted on the main thread each second while the sleep timer runs, and with 0 when it ends or is
 * cancelled; isCanShow says whether the countdown is to be shown.
 */
class EventSleepTimerChanged(
    val millisUntilFinished: Long,
    val isCanShow: Boolean
)
