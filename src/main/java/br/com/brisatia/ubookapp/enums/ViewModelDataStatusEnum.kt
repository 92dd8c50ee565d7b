/*
 * Lists data load statuses: DEFAULT, then start, success, error and empty.
 */
package br.com.brisatia.ubookapp.enums

enum class ViewModelDataStatusEnum {
    DEFAULT, LOAD_START, LOAD_SUCCESS, LOAD_ERROR, LOAD_EMPTY
}
