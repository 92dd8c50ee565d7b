/*
 * Overrides the five color getters of ChapterListAdapter to return one resource color. The rows,
 * the data and the click handling all stay with the parent, and the nine constructor arguments
 * pass through unchanged.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

/**
 * The chapters of the kids player: the chapter list's rows in white on the kids background.
 */
class KidsChapterListAdapter(
    context: Context?,
    product: Product,
    productChapterList: ArrayList<ProductChapter>?,
    listId: Long,
    refAction: ReferenceAction?,
    refScreen: ReferenceScreen?,
    refSearch: ReferenceSearch?,
    refActionForSubscription: ReferenceAction?,
    refScreenForSubscription: ReferenceScreen?
) : ChapterListAdapter(context, product, productChapterList, listId, refAction, refScreen, refSearch,
    refActionForSubscription, refScreenForSubscription) {

    /**
     * All five getters resolve the same color resource through Kite, so titles, info, synopsis and
     * both queue buttons share one color.
     */
    override fun getTvTitleColor(): Int = Kite.color[R.color.white]

    override fun getTvInfoColor(): Int = Kite.color[R.color.white]

    override fun getTvSynopsisColor(): Int = Kite.color[R.color.white]

    override fun getBtAddToQueueColor(): Int = Kite.color[R.color.white]

    override fun getBtStopDownloadQueueColor(): Int = Kite.color[R.color.white]
}
