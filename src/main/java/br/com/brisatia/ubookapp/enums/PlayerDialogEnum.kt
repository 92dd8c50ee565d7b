/*
 * Names the three player dialogs: sleep timer, playback speed and skip-rewind.
 */
package br.com.brisatia.ubookapp.enums

enum class PlayerDialogEnum {
    TIME_TO_SLEEP, PLAYBACK_SPEED, SKIP_REWIND
}
