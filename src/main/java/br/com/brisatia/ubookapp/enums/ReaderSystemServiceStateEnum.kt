/*
 * Lists five reader service states, from INITIAL to DOWNLOAD, as plain constants.
 */
package br.com.brisatia.ubookapp.enums

enum class ReaderSystemServiceStateEnum {
    INITIAL,
    ADD_PAUSE,
    ADD_BOOKMARKS,
    ADD_TO_FAVORITES,
    DOWNLOAD
}
