// Stand-in for Readium 2 (org.readium.r2.streamer.server.Server): a small HTTP server on
// 127.0.0.1 serving the resources of the publications added to it, at
// http://127.0.0.1:<port>/<file name>/<href>, so that relative links of a page resolve.
package org.readium.r2.streamer.server

import android.content.Context
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import org.readium.r2.shared.publication.Publication

class Server(private val port: Int, context: Context) {

    private val publications = ConcurrentHashMap<String, Publication>()

    @Volatile
    private var socket: ServerSocket? = null

    val isAlive: Boolean
        get() = socket?.isClosed == false

    @Throws(IOException::class)
    fun start() {
        val serverSocket = ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"))
        socket = serverSocket
        Thread({
            while (!serverSocket.isClosed) {
                try {
                    val client = serverSocket.accept()
                    Thread { client.use { answer(it) } }.apply { isDaemon = true }.start()
                } catch (e: IOException) {
                    // closed by stop()
                }
            }
        }, "readium-server-$port").apply { isDaemon = true }.start()
    }

    fun stop() {
        socket?.close()
    }

    /** Serves the publication under its file name; the URL its resources' hrefs are appended to. */
    fun addPublication(publication: Publication, userPropertiesFile: java.io.File?): URL? {
        // userPropertiesFile is not used in this stub, while Readium's server applies the user
        // settings in that file to the pages it serves.
        publications[publication.file.name] = publication
        return URL(Publication.localBaseUrlOf(publication.file.name, port))
    }

    private fun answer(client: Socket) {
        val request = client.getInputStream().bufferedReader().readLine() ?: return
        val parts = request.split(' ')
        val path = URLDecoder.decode(parts.getOrElse(1) { "/" }.substringBefore('?'), "UTF-8").removePrefix("/")
        val publication = publications[path.substringBefore('/')]
        val href = "/" + path.substringAfter('/', "")
        val body = publication?.read(href)
        val type = publication?.readingOrder?.firstOrNull { it.href == href }?.type ?: mediaType(href)
        val status = if (body == null) "404 Not Found" else "200 OK"
        val out = client.getOutputStream()
        out.write("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: ${body?.size ?: 0}\r\nConnection: close\r\n\r\n".toByteArray())
        if (parts[0] != "HEAD") body?.let { out.write(it) }
        out.flush()
    }

    private fun mediaType(href: String): String = when (href.substringAfterLast('.').lowercase()) {
        "xhtml", "html" -> "application/xhtml+xml"
        "css" -> "text/css"
        "png" -> "image/png"
        "jpg", "jpeg" -> "image/jpeg"
        "svg" -> "image/svg+xml"
        else -> "application/octet-stream"
    }
}
