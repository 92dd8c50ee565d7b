package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.PlayerStateEnum

import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter

/**
 * The player service's answer to PlayerUtil.data(tag): what is loaded and where it plays, with the
 * tag that asked for it.
 */
class EventPlayerData(
    val tag: String,
    val state: PlayerStateEnum,
    val product: Product?,
    val chapters: ArrayList<ProductChapter>?,
    val chapterIndex: Int,
    val currentPositionInSeconds: Long,
    val isDownloaded: Boolean,
    val newsItem: NewsItem?
)
