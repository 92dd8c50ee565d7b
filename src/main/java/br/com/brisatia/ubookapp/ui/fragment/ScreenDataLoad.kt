/*
 * Runs one data load for a BaseFragment screen and decides which of its three views ends up
 * showing.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.ResponseUtils

import com.brisatia.domain.Response

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A screen's data load: the loading view, then [load] off the main thread; on the main thread,
 * while the screen still has its view, the server's message in the error view or [show] and the
 * content.
 */
fun <T> BaseFragment.loadScreenData(load: () -> T, response: (T) -> Response, show: (T) -> Unit) {
    showLoadingView()
    launch {
        val data = withContext(Dispatchers.IO) { load() }
        // If the fragment lost its view during the load, nothing is touched and the loading view
        // is left as it was.
        if (view == null) return@launch
        val result = response(data)
        // response pulls the Response out of the loaded data; on failure, show is never called.
        if (!result.success) {
            showErrorView(ResponseUtils.getResponseMessage(result))
            return@launch
        }
        show(data)
        showContentView()
    }
}
