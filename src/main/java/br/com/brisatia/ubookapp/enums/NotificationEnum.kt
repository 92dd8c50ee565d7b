/*
 * Gives each notification kind a distinct integer id, from one to six.
 */
package br.com.brisatia.ubookapp.enums

enum class NotificationEnum(val id: Int) {
    BACKGROUND_SERVICE(1),
    PLAYER_SERVICE(2),
    PLAYER_MEDIA_CONTROLS(3),
    DOWNLOAD(4),
    FINISHED_DOWNLOAD(5),
    PUSH_NOTIFICATION(6);
}
