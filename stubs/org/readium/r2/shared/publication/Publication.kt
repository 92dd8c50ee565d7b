// Stand-in for Readium 2 (org.readium.r2.shared.publication.Publication): an EPUB opened from its
// zip: the package document (META-INF/container.xml -> OPF: metadata, manifest, spine) gives the
// reading order, the EPUB 3 navigation document (or the EPUB 2 NCX) the table of contents.
// Positions are counted as Readium does for reflowable books: one per started 1024 bytes of each
// resource (one per resource in fixed layout).
package org.readium.r2.shared.publication

import java.io.File
import java.net.URI
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import org.readium.r2.shared.publication.epub.EpubLayout
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * In this stub a Publication is opened straight from its zip and reads resources from it by href.
 * Readium instead builds one through its Streamer and reads resources through fetchers.
 */
class Publication internal constructor(
    internal val file: File,
    val metadata: Metadata,
    val readingOrder: List<Link>,
    val tableOfContents: List<Link>,
    internal val encrypted: Boolean
) {
    /** The bytes of a resource by its href ("/OEBPS/cap1.xhtml"); null when the archive has none. */
    internal fun read(href: String): ByteArray? = ZipFile(file).use { zip ->
        zip.getEntry(href.removePrefix("/").substringBefore('#'))?.let { entry -> zip.getInputStream(entry).use { it.readBytes() } }
    }

    internal val positionList: List<Locator> by lazy {
        val counts = ZipFile(file).use { zip ->
            readingOrder.map { link ->
                if (metadata.layout == EpubLayout.FIXED) 1
                else maxOf(1, ((zip.getEntry(link.href.removePrefix("/"))?.size ?: 0L) + 1023).toInt() / 1024)
            }
        }
        val total = counts.sum()
        var position = 0
        readingOrder.flatMapIndexed { index, link ->
            (0 until counts[index]).map { page ->
                position++
                Locator(link.href, link.type ?: "application/xhtml+xml", link.title,
                    Locator.Locations(page.toDouble() / counts[index], position, (position - 1).toDouble() / total))
            }
        }
    }

    companion object {
        fun localBaseUrlOf(filename: String, port: Int): String = "http://127.0.0.1:$port/$filename"

        /** Opens an EPUB file; throws when it is not a readable EPUB. */
        internal fun open(file: File, fallbackTitle: String?): Publication = ZipFile(file).use { zip ->
            fun xml(path: String): Element = zip.getInputStream(zip.getEntry(path) ?: throw IllegalArgumentException("$path not in ${file.name}")).use {
                DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(it).documentElement
            }
            val opfPath = elements(xml("META-INF/container.xml"), "rootfile").first().getAttribute("full-path")
            val opf = xml(opfPath)
            fun href(base: String, relative: String): String =
                URI("/" + base.removePrefix("/")).resolve(relative).let { it.path + (it.fragment?.let { fragment -> "#$fragment" } ?: "") }

            val manifest = elements(opf, "item").associateBy { it.getAttribute("id") }
            val titles = HashMap<String, String>()
            val spine = elements(opf, "itemref").mapNotNull { manifest[it.getAttribute("idref")] }
            val layout = elements(opf, "meta").firstOrNull { it.getAttribute("property") == "rendition:layout" }?.textContent?.trim()
            val nav = manifest.values.firstOrNull { it.getAttribute("properties").split(' ').contains("nav") }
            val ncx = elements(opf, "spine").firstOrNull()?.getAttribute("toc")?.let { manifest[it] }
            val toc = when {
                nav != null -> {
                    val navPath = href(opfPath, nav.getAttribute("href"))
                    elements(xml(navPath.removePrefix("/")), "nav")
                        .firstOrNull { it.getAttributeNS("http://www.idpf.org/2007/ops", "type") == "toc" }
                        ?.let { navList(it, navPath, ::href) } ?: emptyList()
                }
                ncx != null -> {
                    val ncxPath = href(opfPath, ncx.getAttribute("href"))
                    elements(xml(ncxPath.removePrefix("/")), "navMap").firstOrNull()?.let { ncxPoints(it, ncxPath, ::href) } ?: emptyList()
                }
                else -> emptyList()
            }
            fun collect(links: List<Link>) { links.forEach { titles.putIfAbsent(it.href.substringBefore('#'), it.title ?: ""); collect(it.children) } }
            collect(toc)
            val readingOrder = spine.map {
                val resource = href(opfPath, it.getAttribute("href"))
                Link(resource, it.getAttribute("media-type"), titles[resource])
            }
            Publication(
                file,
                Metadata(
                    elements(opf, "identifier").firstOrNull()?.textContent?.trim(),
                    elements(opf, "title").firstOrNull()?.textContent?.trim() ?: fallbackTitle ?: file.name,
                    if (layout == "pre-paginated") EpubLayout.FIXED else EpubLayout.REFLOWABLE
                ),
                readingOrder,
                toc,
                zip.getEntry("META-INF/encryption.xml") != null
            )
        }

        private fun elements(parent: Element, localName: String): List<Element> =
            parent.getElementsByTagNameNS("*", localName).let { list -> (0 until list.length).map { list.item(it) as Element } }

        private fun children(parent: Node, localName: String): List<Element> =
            (0 until parent.childNodes.length).map { parent.childNodes.item(it) }.filterIsInstance<Element>().filter { it.localName == localName }

        // <nav><ol><li><a href>title</a><ol>...</ol></li></ol></nav>
        private fun navList(parent: Element, base: String, href: (String, String) -> String): List<Link> =
            children(parent, "ol").flatMap { children(it, "li") }.mapNotNull { li ->
                val a = children(li, "a").firstOrNull() ?: children(li, "span").firstOrNull() ?: return@mapNotNull null
                Link(href(base, a.getAttribute("href")), "application/xhtml+xml", a.textContent.trim(), navList(li, base, href))
            }

        // <navMap><navPoint><navLabel><text>title</text></navLabel><content src/>...</navPoint></navMap>
        private fun ncxPoints(parent: Element, base: String, href: (String, String) -> String): List<Link> =
            children(parent, "navPoint").map { point ->
                Link(href(base, children(point, "content").first().getAttribute("src")), "application/xhtml+xml",
                    children(point, "navLabel").firstOrNull()?.textContent?.trim(), ncxPoints(point, base, href))
            }
    }
}
