/*
 * Implements the reading system's EncryptionMethod. It derives an AES key for each entry from that
 * entry's path and decrypts the entry, turning any crypto or argument failure into
 * DecryptFailedException.
 */
package br.com.brisatia.ubookapp.telnetro

import com.telnetro.core.drm.XmlEncryptionEntry
import com.telnetro.core.io.base.ResourceMetadata
import com.telnetro.readingsystem.base.EncryptionMethod
import errors.DecryptFailedException
import java.security.GeneralSecurityException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the EPUB entries that META-INF/encryption.xml lists under XML Encryption's AES-128-CBC:
 * the entry is the 16-byte IV followed by the PKCS#5-padded cipher text. The key is the first 16
 * bytes of the SHA-256 of the entry's path in the book (the backend stand-in encrypts with it).
 */
class BrisatiaEncryptionMethod : EncryptionMethod {
    override val name = "http://www.w3.org/2001/04/xmlenc#aes128-cbc"

    override fun decrypt(data: ByteArray, metadata: ResourceMetadata, entry: XmlEncryptionEntry): ByteArray = try {
        // toByteArray uses UTF-8. SHA-256 yields 32 bytes, and copyOf(16) keeps the first 16 as
        // the AES-128 key.
        val key = MessageDigest.getInstance("SHA-256").digest(metadata.path.toByteArray()).copyOf(16)
        Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            // Data shorter than 16 bytes fails here with IllegalArgumentException, and a wrong key
            // or bad padding fails in doFinal. Both end as DecryptFailedException.
            init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(data, 0, 16))
            doFinal(data, 16, data.size - 16)
        }
    } catch (e: GeneralSecurityException) {
        throw DecryptFailedException()
    } catch (e: IllegalArgumentException) {
        throw DecryptFailedException()
    }
}
