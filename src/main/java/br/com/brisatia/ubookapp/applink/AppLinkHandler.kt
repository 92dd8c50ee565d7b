/*
 * Reads an app-link Uri for AppLinkManager: whether it has a scheme, its path segments, and its
 * first path segment, which serves as the link's authority. A null Uri gives false, a one-item
 * list holding an empty string, or an empty string.
 */
package br.com.brisatia.ubookapp.applink

import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.enums.AppLinkAuthorityEnum

object AppLinkHandler {

    fun validateScheme(intentUri: Uri?): Boolean {
        return !TextUtils.isEmpty(intentUri?.scheme)
    }

    fun getPathList(uri: Uri?): List<String> {
        val emptyPaths = listOf("")
        return uri?.let {
            it.pathSegments
        }?.let {
            return it
        }
        ?: emptyPaths
    }

    /**
     * The enum loop returns the segment whether it matches or not, so any non-empty first segment
     * comes back unchanged; for example, /foo/1 gives "foo".
     */
    fun getAuthority(intentUri: Uri?): String {
        val authorityText = intentUri?.pathSegments?.let { pathSegments ->
            pathSegments.getOrNull(0)
        }
        return when {
            TextUtils.isEmpty(authorityText) -> ""
            else -> {
                return authorityText?.let { authority ->
                    for (element in AppLinkAuthorityEnum.values().indices)
                        if (authority == AppLinkAuthorityEnum.values()[element].toString()) {
                            return authority
                        }
                    return authority
                }
                ?: ""
            }
        }
    }
}
