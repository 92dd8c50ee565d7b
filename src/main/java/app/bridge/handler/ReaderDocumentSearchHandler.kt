/*
 * Carries the document-search channel identity and an optional SearchResultListener, which stays
 * null until setSearchInteractor runs.
 */
package app.bridge.handler

import com.telnetro.nativebridge.message.NativeBridgeChannelId

class ReaderDocumentSearchHandler : BridgeChannelHandler() {

    private val channelId = NativeBridgeChannelId.READER_DOCUMENT_SEARCH

    override fun getChannelId() = channelId

    internal var searchInteractor: SearchResultListener? = null

    fun setSearchInteractor(interactor: SearchResultListener) {
        searchInteractor = interactor
    }
}
