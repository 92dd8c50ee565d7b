/*
 * Lets a screen supply its own player Intent when a product is opened.
 */
package br.com.brisatia.ubookapp.listener

import android.content.Context
import android.content.Intent

import com.brisatia.domain.Product

/**
 * The player screen AppUtil.openProduct opens for audio; the default (null) opens PlayerActivity.
 */
interface OpenProductListener {
    /**
     * The default body returns null, so an implementer overrides this only to replace the standard
     * player.
     */
    fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, listId: Long): Intent? = null
}
