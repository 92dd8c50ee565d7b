package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.brisatia.domain.EbookChapter

/**
 * When selected chapter is clicked in list,
 * load locator from chapter position and update page.
 */
internal suspend fun selectChapter(fragment: ReaderTelnetroFragment, ebookChapter: EbookChapter) {
    // chapterPos holds a serialized SimpleLocatorData; an empty value means the chapter has no
    // position and nothing happens.
    val objMapper = jacksonObjectMapper()

    if (ebookChapter.chapterPos.isNotEmpty()) {
        val chapterLocator: SimpleLocatorData = objMapper.readValue<SimpleLocatorData>(ebookChapter.chapterPos)
        // Same order as bookmark selection: save play info, flag a consumption reset, then
        // navigate.
        fragment.savePlayInfo()
        fragment.resetConsumption = true
        fragment.goToPageFromLocator(chapterLocator)
    }
}
