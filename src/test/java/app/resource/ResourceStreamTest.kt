/*
 * Unit tests for two helpers on the resource path. ResourceUrlParser takes the entry path out of a
 * resourceprovider URL and throws WrongHostException for any other host. ChunkedInputStream joins
 * a first chunk with chunks pulled from a supplier until it reaches a declared total length.
 */
package app.resource

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

/** The reader fetches a book's resources through appinternal URLs whose bytes arrive in chunks. */
@RunWith(RobolectricTestRunner::class)
class ResourceStreamTest {
    @Test
    fun resourceUrlGivesPathAndWrongHostIsRefused() {
        val parser = ResourceUrlParser("https://appinternal.telnetro.com/resourceprovider/3/OEBPS/text/ch1.xhtml")
        // The provider id 3 is dropped; only what follows it counts as the resource path.
        assertEquals("OEBPS/text/ch1.xhtml", parser.resourcePath)
        try {
            ResourceUrlParser("https://example.com/resourceprovider/3/a.xhtml")
            throw AssertionError("wrong host accepted")
        } catch (expected: WrongHostException) {
        }
    }

    @Test
    fun chunkedStreamReadsAcrossChunksAndFailsOnEarlyEnd() {
        val chunks = ArrayDeque(listOf(byteArrayOf(3, 4), byteArrayOf(5)))
        // Declared length 5: bytes 1 and 2 come first, then 3, 4 and 5 from the supplier, which
        // returns null once its queue is empty.
        val stream = ChunkedInputStream(byteArrayOf(1, 2), 5) { chunks.removeFirstOrNull() }
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), stream.readBytes())

        // Declared length 3 with only one byte and a supplier that gives nothing. The first read
        // returns 1; the second finds the stream short and throws IOException instead of returning
        // -1.
        val short = ChunkedInputStream(byteArrayOf(1), 3) { null }
        assertEquals(1, short.read())
        try {
            short.read()
            throw AssertionError("early end not reported")
        } catch (expected: IOException) {
        }
    }
}
