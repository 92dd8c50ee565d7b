package search

import android.util.Log
import app.bridge.handler.ReaderDocumentSearchHandler
import app.bridge.handler.SearchResultListener
import com.telnetro.readingsystem.base.SearchResultItem
import com.telnetro.readingsystem.exception.ViewAnnotationLayerDestroyedException
import listener.SearchListener

class SearchResultDispatcher(searchChannel: ReaderDocumentSearchHandler) : SearchListener, SearchResultListener {

    /**
     * Agents are keyed by agent id, and callbacks for an id not in this map return without doing
     * anything.
     */
    val agents: MutableMap<Int, SearchAgent> = mutableMapOf()

    override fun onSearchResults(agentId: Int, searchId: Int, startIndex: Int, results: List<SearchResultItem>) {
        val agent = agents[agentId] ?: return
        try {
            // Without an annotation layer the results are neither stored nor passed on to any
            // page.
            val annotationLayer = agent.searchableAnnotationLayer ?: return
            // Results are keyed by resultId, so a repeated id replaces the earlier entry, even one
            // from an earlier call.
            agent.searchResults.putAll(results.associateBy { it.resultId })
            results.forEach { result ->
                val id = result.resultId
                val annotation = annotationLayer.createAnnotation(result.locator)
                agent.annotations[id] = annotation
            }
            // The page is looked up by startIndex; if none is registered there, the results stay
            // stored but no callback runs.
            agent.searchPages[startIndex]?.onSearchResult?.invoke(results.map { it.toMap(agentId) })
        } catch (e: ViewAnnotationLayerDestroyedException) {
            Log.e("TelnetroReaderFramework", "Cannot use a destroyed annotation layer with a search agent")
        } catch (e: Exception) {
            // Any other failure while dispatching results is ignored
        }
    }

    override fun onSearchCompleted(agentId: Int, searchId: Int, totalSearchResults: Int) {
        val agent = agents[agentId] ?: return
        // Completion goes to the page with the highest key: with pages at keys 0 and 20, the page
        // at 20 is chosen.
        val nextPage = agent.searchPages.maxByOrNull { it.key } ?: return
        // The page number passed on is one more than the chosen page's own, so page 2 reports 3.
        nextPage.value.onSearchCompleted?.invoke(totalSearchResults, nextPage.value.page + 1, agent.totalSearchPageCount)
    }

}
