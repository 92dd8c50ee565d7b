/*
 * Lets the caller of showPlayerForNewsItem choose which player screen a news item opens in, by
 * returning the Intent to start.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent

import com.brisatia.domain.NewsItem

/**
 * The screen PlayerSystemService.showPlayerForNewsItem opens; null opens PlayerActivity.
 */
interface PlayerSystemServiceShowForNewsListener {
    fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent?
}
