/*
 * Fixed share option that pairs a target type with a title and an image integer.
 */
package br.com.brisatia.ubookapp.model

class ShareItem(
    val type: ShareItemType,
    val title: String,
    val image: Int,
) {

    enum class ShareItemType {
        OTHERS,
        COPY,
        INSTAGRAM,
        FACEBOOK
    }
}
