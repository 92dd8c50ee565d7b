/*
 * Receives search output keyed by view id and search id: result batches with their items, and a
 * completion notice carrying a count.
 */
package app.bridge.handler;

import com.telnetro.readingsystem.base.SearchResultItem;

import java.util.List;

public interface SearchResultListener {
    void onSearchCompleted(int viewId, int searchId, int resultCount);

    void onSearchResults(int viewId, int searchId, int resultCount, List<SearchResultItem> results);
}
