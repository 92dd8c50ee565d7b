/*
 * Result pages come tagged with the agent, the search and the index of their first item;
 * completion reports the total count for that same agent and search.
 */
package listener

import com.telnetro.readingsystem.base.SearchResultItem

/**
 * Receives a search agent's results page by page, and the end of its search.
 */
interface SearchListener {
    fun onSearchResults(agentId: Int, searchId: Int, startIndex: Int, results: List<SearchResultItem>)

    fun onSearchCompleted(agentId: Int, searchId: Int, totalSearchResults: Int)
}
