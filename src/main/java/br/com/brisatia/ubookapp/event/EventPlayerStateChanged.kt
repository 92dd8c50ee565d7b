package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.PlayerStateEnum

import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel

/**
 * Posted by the player service on every state change, with what is loaded: a catalog chapter
 * (product and chapter), a news item or a radio channel.
 */
class EventPlayerStateChanged(
    val state: PlayerStateEnum,
    val product: Product?,
    val chapter: ProductChapter?,
    val newsItem: NewsItem?,
    val radioChannel: RadioChannel?,
    val previewMode: Boolean
)
