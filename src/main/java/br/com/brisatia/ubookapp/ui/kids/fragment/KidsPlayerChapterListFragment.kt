/*
 * Kids chapter list for the player, which shows a product's chapters through
 * KidsChapterListAdapter. Tapping a chapter posts a sticky EventPlayerChapterChanged with its
 * position and then finishes the activity. Because EventBus keeps sticky events, a subscriber that
 * registers later still receives the change. A long press offers a menu to remove the chapter's
 * file. createAdapter dereferences product with !!, so the fragment needs the product supplied in
 * newInstance.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsChapterListAdapter
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.ui.fragment.PlayerChapterListFragment

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

import org.greenrobot.eventbus.EventBus

class KidsPlayerChapterListFragment : PlayerChapterListFragment() {

    companion object {
        fun newInstance(
            product: Product,
            listId: Long
        ) : KidsPlayerChapterListFragment {
            val fragment = KidsPlayerChapterListFragment()

            val bundle = Bundle()
            // Arguments are stored under the keys "product" and "list-id".
            bundle.putParcelable("product", product)
            bundle.putLong("list-id", listId)

            fragment.arguments = bundle

            return fragment
        }
    }

    override fun createAll(view: View) {
        super.createAll(view)

        view.findViewById<ImageButton>(R.id.btExitKids)?.setOnClickListener {
            activity?.finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With the back button hidden, leaving this screen is done through btExitKids or by
        // choosing a chapter.
        showToolbarBackButton(false)
        toolbar?.elevation = 0f
    }

    override fun createAdapter() {
        // product!! throws NullPointerException when no product was supplied. Its title goes into
        // both analytics screen names, so "Tale" gives "Player (Tale)".
        this.adapter = KidsChapterListAdapter(
            context,
            product!!,
            listData,
            listId,
            ReferenceAction("player", "player"),
            ReferenceScreen("player", "Player (" + product!!.title + ")"),
            null,
            ReferenceAction("player", "pricing-page"),
            ReferenceScreen("player", "Player (" + product!!.title + ")")
        )

        this.adapter?.setListener(object : ChapterListListener {
            override fun onClick(view: View, position: Int) {
                // A sticky post keeps the latest EventPlayerChapterChanged for subscribers that
                // register after this screen closes.
                EventBus.getDefault().postSticky(
                    EventPlayerChapterChanged(
                        position
                    )
                )
                activity?.finish()
            }

            override fun onLongClick(view: View, position: Int) {
                val listData: List<ProductChapter>? = listData

                listData?.let { listData ->
                    if (position >= listData.size) {
                        return
                    }
                    openPopUpMenu(
                        listData[position], arrayOf(
                            Kite.string[R.string.dialog_message_remove_chapter_file]
                        )
                    )
                }
            }
        })

        // createAdapter both creates the adapter and attaches it to the chapter list.
        rvChapterList?.adapter = adapter
    }

    override fun getFragmentLayout(): Int = R.layout.kids_fragment_player_chapter_list

    override fun getBackButtonIcon(): Int = R.drawable.kids_ic_back

    override fun getLoadingViewProgressBarColor(): Int = R.color.white

    override fun getToolbarBackgroundColor(): Int {
        return R.color.kidsBackground
    }

    override fun getToolbarTextColor(): Int {
        return R.color.white
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.kidsBackground
    }
}
