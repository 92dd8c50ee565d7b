/*
 * Declares the failures a zip resource provider raises as one sealed hierarchy, so callers can
 * match every case with an exhaustive when. Most cases carry a fixed message; the size and hash
 * mismatch cases and the serialized-information group carry none.
 */
package com.telnetro.core.io

sealed class ZipResourceProviderException(message: String? = null) : java.lang.Exception(message) {
    class ZipResourceNotFoundException: ZipResourceProviderException("Resource was not found")
    class RangeNotSupportedForEncryptedContent : ZipResourceProviderException("Range not supported for encrypted content.")
    /**
     * The message names the algorithm for which no EncryptionMethod implementation was found.
     */
    class EncryptionMethodIsMissing(algorithmName: String) : ZipResourceProviderException("No EncryptionMethod implementation found for algorithmName: $algorithmName.")

    class ArchiveSizeMismatchException : ZipResourceProviderException()
    class ArchiveHashMismatchException : ZipResourceProviderException()

    /**
     * Wraps another exception by copying only its message; the original is not kept as the cause.
     */
    class CreatingZipResourceProviderException(e: Exception): ZipResourceProviderException(e.message)

    /**
     * Nested sealed group for failures when decoding serialized archive information: bad data, tag
     * or version.
     */
    sealed class SerializedZipArchiveInformationException : ZipResourceProviderException() {
        class InvalidSerializedZipArchiveInformationData: SerializedZipArchiveInformationException()
        class InvalidSerializedZipArchiveInformationTag: SerializedZipArchiveInformationException()
        class InvalidSerializedZipArchiveInformationVersion: SerializedZipArchiveInformationException()
    }
}
