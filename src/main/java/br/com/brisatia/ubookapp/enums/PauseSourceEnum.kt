/*
 * Marks a pause as coming from a LOCAL or a REMOTE source.
 */
package br.com.brisatia.ubookapp.enums

enum class PauseSourceEnum { LOCAL, REMOTE }
