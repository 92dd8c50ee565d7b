package com.telnetro.core.io

import com.telnetro.core.io.base.ResourceMetadata

/**
 * Source of a publication's resources, addressed by path.
 */
interface ResourceProvider {
    /**
     * Returns a list of resources available in the content. The list contain resource information that contains
     * information abut resources available. Such as the location of the resource, media type, etc.
     */
    val resourceManifest: List<ResourceMetadata>?

    /**
     * Fetches a resource from a given path.
     *
     * @param path The path to the resource.
     * @param options Fetching options such as range
     *
     * @return A one-shot stream that contains the data of the resource, or a minimal piece of data constituting the whole resource, at the specified range. May also contain additional information about the resource, such as the size, or media type.
     */
    fun fetch(path: String, options: ResourceRequestOptions = ResourceRequestOptions()): ResourceResponse

    /**
     * Fetches the metadata of a resource from a given path.
     *
     * @param path The path to the resource.
     * @param options Fetching options such as range
     *
     * @return The metadata of the resource.
     */
    fun fetchMetadata(path: String, options: ResourceRequestOptions = ResourceRequestOptions()): ResourceMetadata
}
