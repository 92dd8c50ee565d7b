/*
 * Names six sources a response can come from, such as LOGIN or SEARCH.
 */
package br.com.brisatia.ubookapp.enums

enum class ResponseSourceEnum {
    NORMAL, LOGIN, ADD_GOOGLE_IAB_PURCHASE, FACEBOOK_LOGIN, GOOGLE_LOGIN, SEARCH
}
