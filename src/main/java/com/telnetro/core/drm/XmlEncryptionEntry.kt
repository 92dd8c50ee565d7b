/*
 * Turns the bytes of an XML encryption document into one entry for each EncryptedData element that
 * has both an EncryptionMethod and a CipherReference, pairing a built URL with the Algorithm
 * attribute.
 */
package com.telnetro.core.drm

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource

/**
 * One EncryptedData entry of META-INF/encryption.xml: the encrypted resource as a resource-provider
 * URL ([cipherRefUrl]) and the algorithm that encrypted it.
 */
data class XmlEncryptionEntry(val cipherRefUrl: String, val algorithmName: String) {
    companion object {
        private const val XMLENC = "http://www.w3.org/2001/04/xmlenc#"

        /**
         * Reads encryption.xml; each CipherReference URI (relative to the container root) becomes
         * https://appinternal.telnetro.com/resourceprovider/<providerId>/<path>.
         */
        fun parse(xml: ByteArray, providerId: Int): List<XmlEncryptionEntry> {
            // Namespace awareness is needed for getElementsByTagNameNS to match elements under the
            // XMLENC namespace.
            val factory = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            val builder = factory.newDocumentBuilder().apply {
                // Every external entity resolves to empty input, so the parser never loads a DTD
                // or a file that the document names.
                setEntityResolver { _, _ -> InputSource(StringReader("")) }
            }
            val document = builder.parse(xml.inputStream())
            val encrypted = document.getElementsByTagNameNS(XMLENC, "EncryptedData")
            return (0 until encrypted.length).mapNotNull { i ->
                val data = encrypted.item(i) as Element
                val method = data.getElementsByTagNameNS(XMLENC, "EncryptionMethod").item(0) as? Element
                // Only the first CipherReference of each EncryptedData is used, and its URI loses
                // leading slashes: /OEBPS/a.xhtml with provider 7 gives a URL ending
                // /7/OEBPS/a.xhtml.
                val reference = data.getElementsByTagNameNS(XMLENC, "CipherReference").item(0) as? Element
                // An element missing either child maps to null and mapNotNull drops it, so one
                // incomplete entry does not stop the others.
                if (method == null || reference == null) null
                else XmlEncryptionEntry(
                    "https://appinternal.telnetro.com/resourceprovider/$providerId/${reference.getAttribute("URI").trimStart('/')}",
                    method.getAttribute("Algorithm"),
                )
            }
        }
    }
}
