/*
 * Separates a NORMAL remote data load from one marked REACH_END.
 */
package br.com.brisatia.ubookapp.enums

enum class LoadRemoteDataType {
    NORMAL, REACH_END
}
