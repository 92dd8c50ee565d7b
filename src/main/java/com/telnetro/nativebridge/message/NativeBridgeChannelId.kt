/*
 * Lists the bridge's channels. Envelopes write a constant's name and read it back with valueOf, so
 * the names are the wire format.
 */
package com.telnetro.nativebridge.message

/**
 * The channel an envelope belongs to; each channel handler of HandlerRegistry owns one.
 */
enum class NativeBridgeChannelId {
    ANNOTATION_LAYER,
    CONTENT_POSITION_TIMELINE,
    LAYOUT,
    LIFECYCLE,
    RANDOM_ACCESS_DATA_SOURCE,
    READER_DOCUMENT_SEARCH,
    READER_PUBLICATION,
    READING_SYSTEM_ENGINE,
    SYNC_MEDIA,
    TTS
}
