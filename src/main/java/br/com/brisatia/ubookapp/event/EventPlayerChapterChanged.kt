/*
 * Holds a single chapter index that, unlike the bookmark payload, stays reassignable.
 */
package br.com.brisatia.ubookapp.event

class EventPlayerChapterChanged(
    var chapterIndex: Int
)
