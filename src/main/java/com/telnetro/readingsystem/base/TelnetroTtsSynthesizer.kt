/*
 * Speaks queued text through Android TextToSpeech, one section at a time, after splitting each
 * utterance into sections no longer than the engine's maximum input length. addUtterance splits
 * and enqueues, and play or a finished section calls playNextUtteranceFromQueue, which speaks the
 * head of the queue under a freshly tagged id. Engine listener callbacks are relaunched on the
 * main dispatcher, ignore any id other than the active one, and then advance the queue or report
 * boundaries, pauses and errors to the callbacks given to init. init must run before playback,
 * because without the listener onDone never arrives and the queue never advances.
 */
package com.telnetro.readingsystem.base

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import app.renlenex.TtsUtteranceSectionData
import com.telnetro.core.base.LocalizableString
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementation of a [TtsSynthesizer] using Android's [TextToSpeech] library.
 *
 * @param textToSpeech The [TextToSpeech] to be used.
 */
class TelnetroTtsSynthesizer(private val textToSpeech: TextToSpeech) : UtteranceProgressListener(), TtsSynthesizer, CoroutineScope {

    /**
     * Function that is called just before an utterance is spoken. Includes the extracted text that
     * is going to be spoken and its associated metadata.
     */
    var onBeforeSpeak: (TextToSpeech, LocalizableString) -> Unit = { _, _ -> }

    /**
     * Used both as the section size in splitUtteranceData and as the multiplier that turns a
     * section order into a global character index in onRangeStart.
     */
    private val maxSpeechInputLength = TextToSpeech.getMaxSpeechInputLength()

    /**
     * Volume is always passed as a Bundle and not set directly on the [TextToSpeech].
     */
    private var currentVolume: Double = 1.0
    private var playing = false
    private var muted = false
    /**
     * Character position inside the current section where the next speak resumes; advanced by
     * onRangeStart and reset to 0 when a section finishes or the queue is cleared.
     */
    private var currentOffset = 0
    /**
     * Snapshot of currentOffset taken when a section is spoken; the engine reports ranges relative
     * to the trimmed text, so this is added back to get a section-relative position.
     */
    private var spokenTextOffset = 0
    private val utteranceQueue: Queue<TtsUtteranceSectionData> = LinkedList()
    private var callbacks: TtsSynthesizerCallbacks? = null
    /**
     * Holds "<utteranceId>-<counter>", so that late callbacks from an earlier speak of the same
     * utterance do not match.
     */
    private var activeUtteranceId: String? = null

    /**
     * Every listener callback launches on Main, so queue, offsets and flags are only changed
     * there, not on the engine's callback thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    override fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    override fun setVolume(volume: Double) {
        currentVolume = volume
    }

    override fun setPlaybackRate(playbackRate: Double) {
        textToSpeech.setSpeechRate(playbackRate.toFloat())
    }

    override fun play() {
        playing = true
        playNextUtteranceFromQueue()
    }

    override fun pause() {
        // The queue and activeUtteranceId are kept, so a later play speaks the same head section
        // again, starting at currentOffset.
        textToSpeech.stop()
        playing = false
    }

    override fun clearAndPause() {
        playing = false
        // Clearing the active id before stop makes the onStop caused by stop fail the id check and
        // report nothing.
        setActiveUtteranceId(null)
        textToSpeech.stop()
        utteranceQueue.clear()
        currentOffset = 0
    }

    override fun destroy() {
        pause()
        textToSpeech.shutdown()
    }

    override fun addUtterance(speechData: TtsUtteranceData) {
        // Playback is only kicked when the queue was empty; otherwise the onDone chain reaches the
        // new sections by itself.
        val wasEmptyQueue = utteranceQueue.isEmpty()
        for (data in splitUtteranceData(speechData)) {
            utteranceQueue.offer(data)
        }

        if (playing && wasEmptyQueue && utteranceQueue.size > 0) {
            playNextUtteranceFromQueue()
        }
    }

    override fun init(callbacks: TtsSynthesizerCallbacks) {
        textToSpeech.setOnUtteranceProgressListener(this)
        this.callbacks = callbacks
    }

    override fun onStart(utteranceId: String?) {
        launch {
            // Nothing to do when an utterance starts
        }
    }

    override fun onDone(utteranceId: String?) {
        launch {
            if (isActiveUtteranceId(utteranceId)) {
                // The finished section is polled first. The end callback fires only when the next
                // section belongs to a different utterance, so a split utterance reports its end
                // once, after its last section.
                val originalUtteranceId = getOriginalActiveUtteranceId()!!
                setActiveUtteranceId(null)
                utteranceQueue.poll()
                val nextUtterance = utteranceQueue.peek()
                if (nextUtterance?.utteranceId != originalUtteranceId) {
                    callbacks?.onUtteranceEnd(originalUtteranceId)
                }
                currentOffset = 0
                playNextUtteranceFromQueue()
            }
        }
    }

    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String?) {
        onErrorOccurred(utteranceId)
    }

    override fun onError(utteranceId: String?, errorCode: Int) {
        onErrorOccurred(utteranceId = utteranceId, errorCode = errorCode)
    }

    override fun onStop(utteranceId: String?, interrupted: Boolean) {
        launch {
            // The pause callback is sent at most once per play, because playing is cleared right
            // after it.
            if (!isActiveUtteranceId(utteranceId)) return@launch
            val originalUtteranceId = getOriginalActiveUtteranceId()!!
            if (playing) {
                callbacks?.onUtterancePaused(originalUtteranceId)
                playing = false
            }
        }
    }

    override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
        super.onRangeStart(utteranceId, start, end, frame)
        launch {
            if (!isActiveUtteranceId(utteranceId)) return@launch
            val originalUtteranceId = getOriginalActiveUtteranceId()!!

            val length = end - start

            val nextUtterance = utteranceQueue.peek()
            val globalStartOffset = nextUtterance?.let {
                // The global index is the section's start within the whole utterance plus the
                // range start. For example, with a maximum of 4000, section order 1 and start 10,
                // the index is 4010.
                maxSpeechInputLength * nextUtterance.sectionOrderInFullData + start
            } ?: 0

            callbacks?.onUtteranceBoundary(
                utteranceId = originalUtteranceId,
                index = globalStartOffset,
                charLength = length,
            )
            // Store the start offset so that following statements (such as reading more of the statement) use the correct offset
            currentOffset = spokenTextOffset + start
        }
    }

    private fun formatText(ttsUtteranceSectionData: TtsUtteranceSectionData): String {
        val without = ttsUtteranceSectionData.text.value
        // Skips the section's own starting offset plus any progress already reported. For example,
        // charOffset 5 and currentOffset 0 drop the first 5 characters. A start past the end
        // yields "", which speakText treats as already done.
        val start = currentOffset + ttsUtteranceSectionData.charOffset
        return when {
            start > without.length -> ""
            start < 0 -> without
            else -> without.removeRange(0 until start).toString()
        }
    }

    private fun getOriginalActiveUtteranceId(): Int? {
        val utteranceId = activeUtteranceId ?: return null
        // Takes the part before the delimiter, so "12-3" gives 12.
        return utteranceId.substringBefore(uniqueUtteranceIdDelimiter).toInt()
    }

    private fun getVolumeBundle(): Bundle {
        return Bundle().apply {
            // If currently muted return 0 volume, otherwise return the set volume
            val volume = if (muted) 0f else currentVolume.toFloat()
            putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume)
        }
    }

    private fun isActiveUtteranceId(utteranceId: String?): Boolean {
        if (utteranceId == null) return false
        return utteranceId == activeUtteranceId
    }

    private fun onErrorOccurred(utteranceId: String?, errorCode: Int? = null) {
        launch {
            if (!isActiveUtteranceId(utteranceId)) return@launch
            val originalUtteranceId = getOriginalActiveUtteranceId()!!
            callbacks?.onUtteranceError(
                utteranceId = originalUtteranceId,
                message = "Error while playing utterance id: $originalUtteranceId. System error code: $errorCode",
            )
        }
    }

    private fun playNextUtteranceFromQueue() {
        val ttsUtteranceData = utteranceQueue.peek() ?: return
        if (!playing) return
        // While an id is active, only a section of that same utterance may start. This lets pause
        // followed by play resume the interrupted section.
        if (activeUtteranceId != null) {
            val originalActiveUtteranceId = getOriginalActiveUtteranceId()!!
            if (originalActiveUtteranceId != ttsUtteranceData.utteranceId) return
        }
        speakText(ttsUtteranceData)
    }

    private fun sendCallbackToUser(ttsUtteranceData: TtsUtteranceSectionData, textToBeSpoken: String) = onBeforeSpeak(
        textToSpeech,
        LocalizableString(
            dir = ttsUtteranceData.text.dir,
            lang = ttsUtteranceData.text.lang,
            value = textToBeSpoken,
        ),
    )

    private fun setActiveUtteranceId(value: String?) {
        // The counter value comes from the companion object, so it is never reused within the
        // process, even across synthesizer instances.
        activeUtteranceId = value?.let { "$it$uniqueUtteranceIdDelimiter${getUniqueUtteranceIdIncrement()}" }
    }

    private fun setLanguage(ttsUtteranceData: TtsUtteranceSectionData) {
        // If no language is provided use the languages from the devices default locale
        val voiceToUse = ttsUtteranceData.text.lang?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()
        textToSpeech.language = voiceToUse
    }

    private fun speakText(ttsUtteranceData: TtsUtteranceSectionData) {
        setLanguage(ttsUtteranceData)

        // The `activeUtteranceId` needs to be a unique id for each utterance, so that
        // callbacks for an earlier utterance are not taken for the current one.
        setActiveUtteranceId(ttsUtteranceData.utteranceId.toString())
        val privateUtteranceId = activeUtteranceId!!

        spokenTextOffset = currentOffset
        val formattedText = formatText(ttsUtteranceData)
        // When nothing is left to say, onDone is called directly with the fresh active id. The id
        // check passes and the queue advances without the engine speaking.
        val doneSpeaking = formattedText.isEmpty()

        if (doneSpeaking) {
            onDone(utteranceId = privateUtteranceId)
        } else {
            sendCallbackToUser(ttsUtteranceData = ttsUtteranceData, textToBeSpoken = formattedText)
            // QUEUE_FLUSH discards whatever the engine still has queued, so only the active
            // section plays. Volume goes in the params bundle, so mute and volume changes apply
            // from the next speak.
            textToSpeech.speak(formattedText, TextToSpeech.QUEUE_FLUSH, getVolumeBundle(), privateUtteranceId)
        }
    }

    /**
     * Splits utterance data that contains too much text into multiple sections no longer than
     * the maximum speech input length.
     *
     * @param utteranceData the utterance data to be split.
     * @return the split utterance data as a list.
     */
    private fun splitUtteranceData(utteranceData: TtsUtteranceData): List<TtsUtteranceSectionData> {
        val text = utteranceData.text.value
        if (text.isEmpty()) {
            // Empty text still yields a single section, so the utterance passes through speakText
            // and onDone and its end is still reported.
            return listOf(TtsUtteranceSectionData(0, utteranceData.charOffset, utteranceData.id, utteranceData.text))
        }

        val result = mutableListOf<TtsUtteranceSectionData>()
        var leftover = text

        // Resuming mid-utterance skips whole sections. For example, charOffset 9000 with a maximum
        // of 4000 gives starting order 2 and in-section offset 1000, so 8000 characters are
        // dropped and the first section carries charOffset 1000.
        val startingSectionOrder = utteranceData.charOffset / maxSpeechInputLength
        val firstParagraphOffset = utteranceData.charOffset % maxSpeechInputLength
        // Drop entire previous paragraphs
        leftover = leftover.drop(startingSectionOrder * maxSpeechInputLength)

        // Chunk up the utterance and keep track of the correct global offset for the chunks
        var currentSectionOrder = startingSectionOrder
        // Only full-size chunks are cut here; the remainder, between 1 and the maximum, is added
        // after the loop.
        while (leftover.length > maxSpeechInputLength) {
            // Only the first emitted section keeps the in-section offset; later sections are
            // spoken from their beginning.
            val offsetInsideParagraph = if (currentSectionOrder == startingSectionOrder) firstParagraphOffset else 0
            result.add(
                TtsUtteranceSectionData(
                    currentSectionOrder,
                    charOffset = offsetInsideParagraph,
                    utteranceId = utteranceData.id,
                    text = utteranceData.text.copy(value = leftover.take(maxSpeechInputLength)),
                ),
            )
            leftover = leftover.drop(maxSpeechInputLength)
            ++currentSectionOrder
        }

        if (leftover.isNotEmpty()) {
            val offsetInsideParagraph = if (currentSectionOrder == startingSectionOrder) firstParagraphOffset else 0
            result.add(
                TtsUtteranceSectionData(
                    currentSectionOrder,
                    charOffset = offsetInsideParagraph,
                    utteranceId = utteranceData.id,
                    text = utteranceData.text.copy(value = leftover),
                ),
            )
        }

        return result
    }

    companion object {
        /**
         * Global counter to ensure that the utterance id set by the synthesizer will be unique.
         */
        private var uniqueUtteranceIdIncrement = 0
        private const val uniqueUtteranceIdDelimiter = "-"

        private fun getUniqueUtteranceIdIncrement(): Int {
            // Post-increment returns the old value, so ids are tagged 0, 1, 2 and so on in call
            // order.
            return uniqueUtteranceIdIncrement++
        }
    }
}
