/*
 * Lists eight player states, from IDLE through TERMINATED, as plain constants.
 */
package br.com.brisatia.ubookapp.enums

enum class PlayerStateEnum {
    IDLE, STARTING, BUFFERING, PLAYING, PAUSED, STOPPED, ERROR, TERMINATED
}
