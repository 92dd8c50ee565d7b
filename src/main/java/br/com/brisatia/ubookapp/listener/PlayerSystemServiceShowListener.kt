/*
 * Lets the caller of showPlayer choose which player screen a product opens in, given its chapter
 * index and list.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent

import com.brisatia.domain.Product

/**
 * The screen PlayerSystemService.showPlayer opens; null opens PlayerActivity.
 */
interface PlayerSystemServiceShowListener {
    fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent?
}
