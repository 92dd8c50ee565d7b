// Stand-in for Readium 2 (org.readium.r2.streamer.parser.epub.EpubParser): parses an EPUB file;
// null when the file is missing or not an EPUB.
package org.readium.r2.streamer.parser.epub

import java.io.File
import org.readium.r2.shared.publication.Publication
import org.readium.r2.streamer.parser.PubBox

class EpubParser {

    fun parse(fileAtPath: String, fallbackTitle: String): PubBox? =
        try {
            PubBox(Publication.open(File(fileAtPath), fallbackTitle))
        } catch (e: Exception) {
            null
        }
}
