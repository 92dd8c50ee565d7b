package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.type.TypeReference

/**
 * TypeReference helper for deserializing a bookmark locator string
 */
internal class SelectedBookmarkLocatorTypeReference : TypeReference<SimpleLocatorData>()
