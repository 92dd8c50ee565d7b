/*
 * Story share option tagged by kind that holds image and video strings plus a list of color
 * strings.
 */
package br.com.brisatia.ubookapp.model

class ShareStoryItem(
    val type: ShareStoryItemType,
    val image: String,
    val video: String,
    val colors: ArrayList<String>
) {

    enum class ShareStoryItemType {
        IMAGE,
        VIDEO,
        COLOR
    }
}
