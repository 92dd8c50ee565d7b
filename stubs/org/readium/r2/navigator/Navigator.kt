// Stand-in for Readium 2 (org.readium.r2.navigator.Navigator): the current place of a navigator.
package org.readium.r2.navigator

import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.publication.Locator

/**
 * Only currentLocator is declared in this stub; Readium's Navigator also has go, goForward and
 * goBackward for moving through a publication.
 */
interface Navigator {
    val currentLocator: StateFlow<Locator>
}
