package app.resource

import android.net.Uri

/// Helper class for validating WebView URLs and extracting the resource path.
class ResourceUrlParser(url: String) {
    var resourcePath: String = ""

    /**
     * Each check throws on failure, so a constructed parser always holds a validated URL.
     */
    init {
        // Parse the URL
        Uri.parse(url).apply {
            // Check host
            checkHost(host)

            // Check is resource
            checkResource(pathSegments.first())

            // Check that the resource provider id is a number
            pathSegments[1].toInt()

            // Resource path
            resourcePath =  pathSegments.drop(2).joinToString("/")
        }
    }
    fun checkHost(host: String?) {
        if(host != "appinternal.telnetro.com")
        throw WrongHostException("Wrong host")
    }
    fun checkResource(resource: String) {
        if(resource != "resourceprovider")
        throw WrongResourceException("Wrong resource")
    }
}
