package com.telnetro.readingsystem.base

/**
 * The navigation items (table of contents, page list, landmarks) whose targets lie in a range of the
 * publication.
 */
class FetchNavigationItemReferencesResultData(val itemsInRange: List<NavigationItemReference>) {
    /** One item: its collection and its id in that collection. */
    class NavigationItemReference(val collectionType: NavigationCollectionType, val navigationItemId: Int)
}
