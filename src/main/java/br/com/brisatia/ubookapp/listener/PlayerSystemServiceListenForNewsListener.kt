/*
 * Callbacks a screen gives to listenNews so it can show and hide loading, open its own player, and
 * react to success, errors or missing access.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent

import com.brisatia.domain.NewsItem

/**
 * Answers of PlayerSystemService.listenNews, on the main thread.
 */
interface PlayerSystemServiceListenForNewsListener {
    fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent?
    fun onListen()
    fun onError(message: String)
    fun onShowLoading()
    fun onHideLoading()
    fun onCannotAccess()
}
