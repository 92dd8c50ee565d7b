/*
 * Lists five ping states, from NONE through the two app upgrade states.
 */
package br.com.brisatia.ubookapp.enums

enum class PingStateTypeEnum {
    NONE, CLEANING, FINISHED, APP_UPGRADE_REQUIRED, APP_UPGRADE_REQUEST
}
