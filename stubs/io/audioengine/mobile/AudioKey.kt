/*
 * Stand-in for the audio-engine SDK's audio key model (io.audioengine.mobile); not served by any
 * registry. The fields AudioKeyJsonAdapter reads and writes.
 */
package io.audioengine.mobile

data class AudioKey(val audioKey: String? = null, val audioDate: String? = null)
