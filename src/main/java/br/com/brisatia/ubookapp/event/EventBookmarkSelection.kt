/*
 * Carries a chapter index and a bookmark time together as one fixed payload.
 */
package br.com.brisatia.ubookapp.event

class EventBookmarkSelection(
    val chapterIndex: Int,
    val bookmarkTime: Int
)
