/*
 * Nothing here fills the maps or sets the count. Callers write them as results and pages come in,
 * and both SearchPage callbacks are nullable, so a page can be requested without either one.
 */
package search

import com.telnetro.readingsystem.base.ReaderViewAnnotationLayer
import com.telnetro.readingsystem.base.SearchResultItem

/**
 * One search over a publication: the layer its matches are drawn on, the matches and their
 * annotations by result id, and the result pages asked for so far by their start index.
 */
class SearchAgent(val searchableAnnotationLayer: ReaderViewAnnotationLayer?) {
    val searchResults: MutableMap<Int, SearchResultItem> = mutableMapOf()
    /**
     * Keyed by result id, as in searchResults; the value is a plain Int.
     */
    val annotations: MutableMap<Int, Int> = mutableMapOf()
    val searchPages: MutableMap<Int, SearchPage> = mutableMapOf()
    /**
     * Stays zero until a caller records how many pages the search has.
     */
    var totalSearchPageCount: Int = 0
}

/**
 * A page of results asked for: its number, and what to call with its results and when the search
 * ends (total results, next page number, total page count).
 */
class SearchPage(
    val page: Int,
    val onSearchResult: ((List<Map<String, Any?>>) -> Unit)?,
    val onSearchCompleted: ((Int, Int, Int) -> Unit)?,
)
