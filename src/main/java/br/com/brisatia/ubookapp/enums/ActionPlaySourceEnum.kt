/*
 * Names the two places a play action can be triggered from.
 */
package br.com.brisatia.ubookapp.enums

enum class ActionPlaySourceEnum {
    PLAYER_FRAGMENT,
    PLAYBACK_CONTROLS
}
