/*
 * DownloadSystemService calls exactly one of these per request, right after it decides.
 */
package br.com.brisatia.ubookapp.listener

/**
 * Answer of DownloadSystemService: the download was queued, or refused.
 */
interface DownloadSystemServiceDownloadListener {
    fun onSuccess()
    fun onError()
}
