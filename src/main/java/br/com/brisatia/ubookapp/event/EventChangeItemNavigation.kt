package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.ItemNavigationEnum

/**
 * Asks the main navigation to select a tab; a query goes with the search tab.
 */
class EventChangeItemNavigation(
    val item: ItemNavigationEnum,
    val query: String? = null
)
