/*
 * Creates one instance of each bridge channel handler, exposes them through getters and keeps them
 * in a list. The list lets one call hand the transport to every listed handler and another call
 * dispose them all.
 */
package app.bridge.handler

import app.resource.NativeBridgeTransport

class HandlerRegistry : ReadingSystemHolder {

    private val lifecycleHandler = LifecycleHandler()
    private val dataSourceHandler = RandomAccessDataSourceHandler()
    private val navigationInteractor = ReaderNavigationInteractor()
    private val contentHandler = ContentHandler()
    private val annotationLayerHandler = AnnotationLayerHandler()
    private val layoutHandler = LayoutHandler()
    private val styleHandler = SyncMediaChannel()
    private val viewHandler = TtsChannel()
    private val timelineHandler = ContentPositionTimelineHandler()
    private val searchHandler = ReaderDocumentSearchHandler()

    private val handlers: List<BridgeChannelHandler>

    /**
     * Runs after the property initializers above, so every handler and getter it reads is already
     * built; moving it above them would put nulls in the list.
     */
    init {
        handlers = listOf(
            lifecycleHandler,
            dataSourceHandler,
            navigationInteractor,
            contentHandler,
            annotationLayerHandler,
            getNavigation(),
            getSelection(),
            getReaderView(),
            getSettings(),
            searchHandler,
        )
    }
    
    fun getLifecycleHandler() = lifecycleHandler

    fun getDataSourceHandler() = dataSourceHandler

    fun getSearchHandler() = searchHandler

    fun getNavigationInteractor() = navigationInteractor

    fun getContentHandler() = contentHandler

    fun getAnnotationLayerHandler() = annotationLayerHandler

    /**
     * These overrides return handlers built above, so the list and the getters share the same
     * instances.
     */
    override fun getSelection() = layoutHandler

    override fun getNavigation() = styleHandler

    override fun getSettings() = timelineHandler

    override fun getReaderView() = viewHandler

    /**
     * Call this before any handler sends or requests; only handlers in the list receive the
     * transport.
     */
    fun setBridgeInput(transport: NativeBridgeTransport) {
        handlers.forEach { it.bridgeInput = transport }
    }

    /**
     * Disposes in list order; handlers keep their default no-op dispose unless they override it.
     */
    override fun destroy() {
        handlers.forEach { it.dispose() }
    }
}
