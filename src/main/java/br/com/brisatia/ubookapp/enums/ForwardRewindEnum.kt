/*
 * Names the two directions, FORWARD and REWIND, as plain constants.
 */
package br.com.brisatia.ubookapp.enums

enum class ForwardRewindEnum {
    FORWARD, REWIND
}
