/*
 * Both load methods share one path. A suspend prepare step registers the publication's data in the
 * storage under a fresh id and builds the outgoing load request. The private load then records the
 * time, sends the request through the navigation interactor, and wraps either the answer or any
 * exception in a TelnetroResult. The constructor wires the storage and a search dispatcher into
 * their channels once, before any load. The class's own coroutine scope runs on the main
 * dispatcher.
 */
package app.renlenex

import app.bridge.handler.HandlerRegistry
import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.TelnetroResult
import com.telnetro.core.io.convertToCallbacks
import com.telnetro.core.io.internal.EpubDrmResourceProvider
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProvider
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import search.SearchResultDispatcher
import java.util.Calendar
import kotlin.coroutines.CoroutineContext

/**
 * Loads publications into the page: registers their data in [storage] and asks the page, through
 * the publication channel of [channels], to open them.
 */
class ReadingSystemEngineImpl(
    private val storage: ReaderStorage,
    private val channels: HandlerRegistry,
) : ReadingSystemEngine, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    init {
        // The page's byte fetches and searches reach the storage and the search results' dispatcher.
        channels.getDataSourceHandler().setDataSourceInteractor(storage)
        // The dispatcher is built around the same search handler it is then installed on.
        channels.getSearchHandler().setSearchInteractor(SearchResultDispatcher(channels.getSearchHandler()))
    }

    /**
     * Serves the EPUB's files through a zip provider over its data source; the files that
     * META-INF/encryption.xml lists are decrypted by the config's encryption methods.
     */
    override fun loadEpub(
        config: EpubRandomAccessDataSourceLoadConfig,
        onSuccess: (ReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) = convertToCallbacks(block = {
        load {
            // The id is taken before the provider exists because it is passed to the encryption
            // parse below. It also becomes the provider's key in storage.
            val providerId = storage.newId()
            // Opening the archive and reading encryption.xml run on the IO dispatcher, and the
            // built provider is returned to the calling context.
            val provider = withContext(Dispatchers.IO) {
                val zip = ZipResourceProvider(config.publicationDataSource)
                // encryption.xml is fetched only when the archive's entry table lists it.
                // Otherwise the result is null and the provider receives an empty list.
                val encryption = zip.archiveInformation.entries[ENCRYPTION_XML]?.let {
                    XmlEncryptionEntry.parse(zip.fetch(ENCRYPTION_XML).asBytes(), providerId)
                }
                EpubDrmResourceProvider(encryption ?: emptyList(), config.encryptionMethods, zip)
            }
            // The provider is registered before the request is built and sent, so the provider id
            // carried by the request already resolves in storage.
            storage.providers[providerId] = provider
            ReaderPublicationOutgoingRequest.LoadEpub(providerId, config.readingSessionOptions, config.readerPublicationOptions)
        }
    }, onSuccess = onSuccess, onError = onError)

    /** The PDF's bytes are read by the page from its data source. */
    override fun loadPdf(
        config: PdfRandomAccessDataSourceLoadConfig,
        onSuccess: (ReaderPublication) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) = convertToCallbacks(block = {
        load {
            val dataSourceId = storage.newId()
            // Unlike an EPUB, the PDF's data source is registered as it is, with no provider
            // wrapped around it.
            storage.dataSources[dataSourceId] = config.publicationDataSource
            ReaderPublicationOutgoingRequest.LoadPdf(dataSourceId, config.readingSessionOptions, config.readerPublicationOptions, config.publicationOptions)
        }
    }, onSuccess = onSuccess, onError = onError)

    /**
     * Runs prepare and then awaits the page's answer. Every Exception from either step, including
     * archive or encryption failures inside prepare, becomes TelnetroResult.Error instead of being
     * thrown.
     */
    private suspend fun load(prepare: suspend () -> ReaderPublicationOutgoingRequest): TelnetroResult<ReaderPublication> = try {
        // Stores the current time in milliseconds since the epoch just before each load starts.
        TickHolder.ticks = Calendar.getInstance().timeInMillis
        TelnetroResult.Success(channels.getNavigationInteractor().load(prepare()))
    } catch (e: Exception) {
        TelnetroResult.Error(e.toTelnetroException())
    }

    private companion object {
        /**
         * This path is looked up in the archive's entry table as an exact key.
         */
        const val ENCRYPTION_XML = "META-INF/encryption.xml"
    }
}
