/*
 * Tests how book bytes reach the reader's page through AssetWebViewClient. Each test builds a
 * ReaderStorage, registers a zip provider or a raw data source in it under a numeric id, and sends
 * the client hand-made WebResourceRequests. Responses are checked for exact bytes and headers.
 * Refusals come out as the provider's exceptions thrown from shouldInterceptRequest, not as error
 * responses. The encryption test gets its provider through ReadingSystemEngineImpl.loadEpub, so
 * that the encryption methods passed to it are attached.
 */
package app.resource

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import androidx.webkit.WebViewAssetLoader
import app.bridge.handler.HandlerRegistry
import app.renlenex.ReaderStorage
import app.renlenex.ReadingSystemEngineImpl
import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.FileRandomAccessDataSource
import com.telnetro.core.io.ZipResourceProviderException
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProvider
import com.telnetro.core.io.resourceprovider.zip.ZipResourceProviderOptions
import com.telnetro.readingsystem.base.EncryptionMethod
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.exception.TelnetroException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The page reads an EPUB's files at https://appinternal.telnetro.com/resourceprovider/<id>/<path>;
 * the WebView client answers from the zip provider registered under <id> in the reader's storage.
 */
@RunWith(RobolectricTestRunner::class)
class EpubResourceTest {
    /**
     * Forty repetitive paragraphs make the chapter compress well when deflated and span many
     * 64-byte chunks. The accented í takes two bytes in UTF-8, so the byte length differs from the
     * character count.
     */
    private val chapter = (1..40).joinToString("") { "<p>Capítulo um, parágrafo $it.</p>" }.toByteArray()
    /**
     * Byte i is i*7 truncated to a byte, so a range shifted by one reads different values. For
     * example, index 100 holds 700 mod 256 = 188, which reads back as the signed byte -68.
     */
    private val cover = ByteArray(300) { (it * 7).toByte() }

    /** An EPUB built here: [stored] entries kept as they are, the others deflated. */
    private fun epub(entries: List<Pair<String, ByteArray>>, stored: Set<String>): File {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            entries.forEach { (name, data) ->
                val entry = ZipEntry(name)
                // ZipOutputStream throws ZipException for a STORED entry unless its size and CRC
                // are set before putNextEntry; for deflated entries it works these out while
                // writing.
                if (name in stored) {
                    entry.method = ZipEntry.STORED
                    entry.size = data.size.toLong()
                    entry.crc = CRC32().apply { update(data) }.value
                }
                zip.putNextEntry(entry)
                zip.write(data)
                zip.closeEntry()
            }
        }
        // The bytes are complete only here, because use has closed the zip and written its central
        // directory; deleteOnExit removes the temp file when the test JVM ends.
        return File.createTempFile("book", ".epub").apply { writeBytes(bytes.toByteArray()); deleteOnExit() }
    }

    /**
     * Builds a GET request that is neither main-frame nor a redirect. A path such as
     * "4/OEBPS/ch1.xhtml" is appended after resourceprovider/, naming provider id 4 and that
     * entry.
     */
    private fun request(path: String, headers: Map<String, String> = emptyMap()) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse("https://appinternal.telnetro.com/resourceprovider/$path")
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = headers
    }

    /**
     * The asset loader answers /datasource/ paths from the storage's data sources, and the
     * ResourceInterceptor answers resourceprovider paths from its providers; both read the same
     * storage instance.
     */
    private fun client(storage: ReaderStorage) = AssetWebViewClient(
        WebViewAssetLoader.Builder().setDomain("appinternal.telnetro.com")
            .addPathHandler("/datasource/", AssetPathHandler(storage)).build(),
        ResourceInterceptor(storage),
    )

    /**
     * Built lazily, only when a test first passes it to shouldInterceptRequest.
     */
    private val webView by lazy { WebView(ApplicationProvider.getApplicationContext()) }

    /**
     * Against one provider read in 64-byte chunks, checks a deflated entry served whole, a stored
     * entry served whole and by range, and an unknown path refused.
     */
    @Test
    fun entriesAreServedWholeOrByRangeAndUnknownPathsRefused() {
        // mimetype and the cover are stored and the chapter is deflated, so both zip storage
        // methods are read back.
        val file = epub(listOf("mimetype" to "application/epub+zip".toByteArray(), "OEBPS/ch1.xhtml" to chapter, "OEBPS/cover.png" to cover), setOf("mimetype", "OEBPS/cover.png"))
        val storage = ReaderStorage()
        // Small chunks, so each entry is read across several of them.
        storage.providers[4] = ZipResourceProvider(FileRandomAccessDataSource(file), ZipResourceProviderOptions(chunkSize = 64))
        val client = client(storage)

        // The !! fails the test right here if the client returns null, which means it chose not to
        // intercept.
        val deflated = client.shouldInterceptRequest(webView, request("4/OEBPS/ch1.xhtml"))!!
        assertArrayEquals(chapter, deflated.data.readBytes())
        assertEquals("application/xhtml+xml", deflated.responseHeaders["Content-Type"])
        // Content-Length is the inflated size, chapter.size, not the size of the deflated bytes in
        // the archive.
        assertEquals(chapter.size.toString(), deflated.responseHeaders["Content-Length"])

        val stored = client.shouldInterceptRequest(webView, request("4/OEBPS/cover.png"))!!
        assertArrayEquals(cover, stored.data.readBytes())
        assertEquals("bytes", stored.responseHeaders["Accept-Ranges"])

        // The range goes in the custom request header and comes back in the custom content-range
        // header. bytes=100-249 includes both ends, so 150 bytes are expected, matching
        // copyOfRange(100, 250) with its exclusive end. The total after the slash is the entry's
        // 300.
        val range = client.shouldInterceptRequest(webView, request("4/OEBPS/cover.png", mapOf("X-Telnetro-Range" to "bytes=100-249")))!!
        assertArrayEquals(cover.copyOfRange(100, 250), range.data.readBytes())
        assertEquals("bytes 100-249/300", range.responseHeaders["X-Telnetro-Content-Range"])
        assertEquals("150", range.responseHeaders["Content-Length"])

        // An unknown entry makes shouldInterceptRequest throw ZipResourceNotFoundException; the
        // AssertionError fires only if the call returns instead.
        try {
            client.shouldInterceptRequest(webView, request("4/OEBPS/missing.xhtml"))
            throw AssertionError("a path outside the archive was served")
        } catch (expected: ZipResourceProviderException.ZipResourceNotFoundException) {
        }
    }

    /**
     * A data source is addressed as /datasource/<id>/<offset>/<length>, here id 2 with 50 bytes
     * from offset 100, and the answer has status 200.
     */
    @Test
    fun dataSourceBytesAreServedByOffsetAndLength() {
        val storage = ReaderStorage()
        // Registered under dataSources rather than providers, so the file is read as raw bytes
        // with no zip structure around them.
        storage.dataSources[2] = FileRandomAccessDataSource(File.createTempFile("book", ".pdf").apply { writeBytes(cover); deleteOnExit() })
        // Delegates every member to request("") and overrides only the URL, because request always
        // builds a resourceprovider URL.
        val url = object : WebResourceRequest by request("") {
            override fun getUrl(): Uri = Uri.parse("https://appinternal.telnetro.com/datasource/2/100/50")
        }
        val response = client(storage).shouldInterceptRequest(webView, url)!!
        assertEquals(200, response.statusCode)
        assertArrayEquals(cover.copyOfRange(100, 150), response.data.readBytes())
    }

    /** The test's cipher: each byte xor 0x5A. */
    private class XorMethod : EncryptionMethod {
        /**
         * Records every entry that decrypt is called with, so the test can check which resource
         * was decrypted and under what URL.
         */
        var entries = mutableListOf<XmlEncryptionEntry>()
        /**
         * Equal to the Algorithm attribute that the test's encryption.xml gives the chapter.
         */
        override val name = "http://exemplo.test/xor"
        override fun decrypt(data: ByteArray, metadata: ResourceMetadata, entry: XmlEncryptionEntry): ByteArray {
            entries += entry
            // Xor with the same byte undoes itself, so this one function both produced secret and
            // recovers chapter from it.
            return ByteArray(data.size) { (data[it].toInt() xor 0x5A).toByte() }
        }
    }

    /**
     * Loads, through the engine, an EPUB whose chapter is listed in META-INF/encryption.xml.
     * Checks that the chapter comes back decrypted by the given method, that an unlisted entry
     * comes back unchanged, and that a range request on the encrypted entry is refused.
     */
    @Test
    fun anEncryptedEntryIsDecryptedByItsMethodAndNotServedByRange() {
        val encryption = """<?xml version="1.0"?>
            <encryption xmlns="urn:oasis:names:tc:opendocument:xmlns:container" xmlns:enc="http://www.w3.org/2001/04/xmlenc#">
              <enc:EncryptedData>
                <enc:EncryptionMethod Algorithm="http://exemplo.test/xor"/>
                <enc:CipherData><enc:CipherReference URI="OEBPS/ch1.xhtml"/></enc:CipherData>
              </enc:EncryptedData>
            </encryption>""".toByteArray()
        // The archive holds the chapter already xored, so only a correct decrypt gives back
        // chapter's bytes.
        val secret = ByteArray(chapter.size) { (chapter[it].toInt() xor 0x5A).toByte() }
        // The encrypted chapter is stored rather than deflated, so its bytes sit in the archive
        // exactly as secret; encryption.xml and the cover are deflated.
        val file = epub(listOf("META-INF/encryption.xml" to encryption, "OEBPS/ch1.xhtml" to secret, "OEBPS/cover.png" to cover), setOf("OEBPS/ch1.xhtml"))
        val storage = ReaderStorage()
        val method = XorMethod()
        // Set by loadEpub's failure callback; the loop below waits for it.
        var failure: TelnetroException? = null

        // The engine registers the book's provider, then asks the page to open it: with no page
        // (no bridge) that request fails.
        ReadingSystemEngineImpl(storage, HandlerRegistry()).loadEpub(
            EpubRandomAccessDataSourceLoadConfig(FileRandomAccessDataSource(file), ReadingSessionOptions("101", "token"), encryptionMethods = listOf(method)),
            { throw AssertionError("loaded without a page") },
            { failure = it },
        )
        // Runs at most 200 rounds, each sleeping 10 ms after draining the main looper, in case the
        // failure is posted there. Once failure is set, the remaining rounds do nothing.
        repeat(200) {
            if (failure == null) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertNotNull(failure)
        // single() also checks that loading registered exactly one provider; the engine picks its
        // id, not the test.
        val id = storage.providers.keys.single()
        val client = client(storage)

        // No range is asked for, so the whole entry is decrypted and compared with the plain
        // chapter.
        val decrypted = client.shouldInterceptRequest(webView, request("$id/OEBPS/ch1.xhtml"))!!
        assertArrayEquals(chapter, decrypted.data.readBytes())
        // decrypt has run once so far, for the chapter, and it received the cipher reference as
        // the full resourceprovider URL rather than the bare path written in encryption.xml.
        assertEquals("https://appinternal.telnetro.com/resourceprovider/$id/OEBPS/ch1.xhtml", method.entries.single().cipherRefUrl)
        // The cover is not listed in encryption.xml, so it comes back as written; with the xor
        // applied it would not match cover.
        assertArrayEquals(cover, client.shouldInterceptRequest(webView, request("$id/OEBPS/cover.png"))!!.data.readBytes())

        // A range on an encrypted entry is refused with RangeNotSupportedForEncryptedContent,
        // thrown out of shouldInterceptRequest just like the not-found case.
        try {
            client.shouldInterceptRequest(webView, request("$id/OEBPS/ch1.xhtml", mapOf("X-Telnetro-Range" to "bytes=0-9")))
            throw AssertionError("a range of an encrypted entry was served")
        } catch (expected: ZipResourceProviderException.RangeNotSupportedForEncryptedContent) {
        }
    }
}
