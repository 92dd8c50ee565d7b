/*
 * Holds id-keyed maps that all draw their ids from one counter, so an id from newId never repeats
 * across them. It answers data-source look-ups by reading dataSources.
 */
package app.renlenex

import app.bridge.handler.DataSourceProvider
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.ResourceProvider
import com.telnetro.core.publication.base.ContentDocumentData

/**
 * Everything the page can address by id: data sources (read through /datasource/ and the
 * random-access channel), resource providers (/resourceprovider/), resources, synchronized-media
 * timelines and reader documents.
 */
class ReaderStorage : DataSourceProvider {
    val dataSources: MutableMap<Int, RandomAccessDataSource> = mutableMapOf()
    val providers: MutableMap<Int, ResourceProvider> = mutableMapOf()
    val resources: MutableMap<Int, ContentResource> = mutableMapOf()
    val syncMediaTimelines: MutableMap<Int, SyncMediaTimelineImpl> = mutableMapOf()
    val readerDocuments: MutableMap<Int, ContentDocumentData> = mutableMapOf()

    /**
     * Starts at 1, so the first id handed out is 1, then 2, 3 and so on. The synchronized
     * increment keeps concurrent callers from receiving the same id.
     */
    private var nextId = 1

    /** A new id for something registered here. */
    fun newId(): Int = synchronized(this) { nextId++ }

    /**
     * Returns null for an id that was never put in dataSources.
     */
    override fun getDataSource(sourceId: Int): RandomAccessDataSource? = dataSources[sourceId]
}
