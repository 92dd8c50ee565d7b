/*
 * Names how a popup web request is made: GET, POST or POST_SUBSCRIPTION.
 */
package br.com.brisatia.ubookapp.enums

enum class PopupWebMethodType {
    GET,
    POST,
    POST_SUBSCRIPTION
}
