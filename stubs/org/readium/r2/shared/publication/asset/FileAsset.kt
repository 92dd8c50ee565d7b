// Stand-in for Readium 2 (org.readium.r2.shared.publication.asset.FileAsset): a publication file.
package org.readium.r2.shared.publication.asset

import java.io.File

/**
 * No media type here; Readium's FileAsset also takes an optional one.
 */
class FileAsset(val file: File)
