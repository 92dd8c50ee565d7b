/*
 * Callback contract that receives the tapped view and its list position on click or long click.
 */
package br.com.brisatia.ubookapp.listener

import android.view.View

interface ChapterListListener {
    fun onClick(v: View, position: Int)
    fun onLongClick(view: View, position: Int)
}
