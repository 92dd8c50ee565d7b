/*
 * Shows a product's saved bookmarks as a list so the user can jump to one, edit it or delete it.
 * The product arrives through the fragment arguments. onLoadNewData syncs the bookmarks with the
 * server off the main thread, reads them and the chapters from local storage, and then rebuilds
 * the adapter on the main thread. Picking a bookmark posts a sticky selection event and closes the
 * host activity. Edits go through a form activity whose OK result triggers a full reload.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PlayerBookmarkListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventBookmarkSelection
import br.com.brisatia.ubookapp.ui.activity.PlayerBookmarkFormActivity

import com.cioccarellia.kite.Kite
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.systemservice.ProductSystemService
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class PlayerBookmarkListFragment : BaseFragment() {
    private var product: Product? = null
    private var list: RecyclerView? = null
    private var listData: ArrayList<LocalBookmark>? = null
    private var adapter: PlayerBookmarkListAdapter? = null
    private var chapters: ArrayList<ProductChapter>? = null
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Reads the product under the same "product" key that newInstance writes. API 33 and later use
     * the typed getParcelable overload; older releases cast the untyped result, so a wrong type
     * leaves product null.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        this.product = if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable("product", Product::class.java)
        } else {
            arguments.getParcelable<Parcelable>("product") as? Product
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(Kite.string.get(R.string.title_activity_player_bookmark_list))
        showToolbarBackButton(true)
        validateLoadData()
        showLoadingView()
    }

    /**
     * The launcher is registered in onCreate because the Activity Result API requires registration
     * before the fragment reaches STARTED.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && getRemoteDataLoadState() != LoadStateEnum.LOADING) {
                setRemoteDataLoadState(LoadStateEnum.NOT_LOADED)
                loadData()
            }
        }
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        showLoadingView()

        // Network and database calls run on the IO dispatcher, and UI work is posted back to Main
        // afterwards.
        launch(Dispatchers.IO) {
            BookmarkSystemService.updateAll(product!!.catalogId, product!!.catalogType, CustomerHelper.getToken())

            // Bookmarks come from the local repository after the sync, newest bookmarkedAt first.
            listData = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAtDesc(product!!.catalogId)

            if (product != null) {
                // The second argument is true only when chapterSequenceOrder is exactly "asc", and
                // it decides the direction of the sequence ordering.
                chapters = ProductChapterRepository.findAllByCatalogIdOrderBySequence(
                    product!!.catalogId,
                    product!!.chapterSequenceOrder == "asc"
                )
                // When no chapters are stored locally, they are fetched from the server and added
                // to the list in place.
                if (chapters!!.size == 0) {
                    val productResponse = ProductSystemService.getChapters(product!!.catalogId, CustomerHelper.getToken())
                    chapters!!.addAll(productResponse.list)
                }
            }

            launch(Dispatchers.Main) {
                createAdapter()
                checkForEmptyListData()
            }
        }
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * Refreshes the current adapter, then picks the view. An empty or missing bookmark list, or
     * zero chapters, shows the empty-list error; otherwise the content is shown. The context check
     * skips the error view once the fragment is detached.
     */
    fun checkForEmptyListData() {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        if (listData == null || listData!!.size <= 0 || chapters!!.size <= 0) {
            if (context != null) {
                showErrorView(Kite.string.get(R.string.error_bookmark_list_empty))
            }
        } else {
            showContentView()
        }
    }

    /**
     * listData starts as an empty list, so the first adapter has a non-null list before any load
     * finishes. chapters is still null at this point.
     */
    override fun createAll(view: View) {
        super.createAll(view)
        listData = ArrayList()
        createList(view)
        createAdapter()
    }

    private fun createList(view: View?) {
        if (view != null) {
            list = view.findViewById(R.id.rvBookmarkList)
            // The divider colour follows the app's current theme.
            list?.setLayoutManager(LinearLayoutManager(this.context))
            if (this.context != null) {
                list?.addItemDecoration(
                    HorizontalDividerItemDecoration.Builder(requireContext())
                        .colorResId(Application.getInstance().appData.currentTheme.listDividerColor)
                        .build()
                )
            }
        }
    }

    /**
     * Builds a fresh adapter around the current listData and chapters and replaces the
     * RecyclerView's adapter. It is called again after every load, so the new lists are picked up.
     */
    fun createAdapter() {
        adapter = PlayerBookmarkListAdapter(listData, chapters)
        adapter?.setListener(object : PlayerBookmarkListAdapter.BookmarkListListener {
            override fun onItemClick(v: View, position: Int) {
                // Converts the bookmark's chapterId into that chapter's index in the current
                // chapters list.
                val index = ProductChapterHelper.getIndexByChapterIdAndList(listData!![position].chapterId, chapters)
                // The event is posted sticky, so a subscriber that registers after this activity
                // finishes still receives the chapter index and time.
                EventBus.getDefault().postSticky(EventBookmarkSelection(index, listData!![position].time))
                activity?.finish()
            }

            override fun onOverflowButtonClick(view: View, position: Int) {
                openMenu(position)
            }
        })

        list?.adapter = adapter
    }

    private fun openMenu(position: Int) {
        val bookmark = listData!![position]

        // Option order matters: index 0 is update and index 1 is remove, matching the cases below.
        val options = arrayOf<CharSequence>(
            Kite.string.get(R.string.bookmark_options_update),
            Kite.string.get(R.string.bookmark_options_remove)
        )

        val builder = AlertDialog.Builder(activity)
        builder.setItems(options) { _, which ->
            when (which) {
                0 -> {
                    // The form opens only if the bookmark's chapter exists in the loaded chapters;
                    // otherwise choosing update does nothing.
                    chapters?.find { it.chapterId == bookmark.chapterId }?.let {
                        resultLauncher?.launch(
                            PlayerBookmarkFormActivity.newIntent(
                                requireContext(),
                                FormMethodEnum.UPDATE,
                                product!!,
                                it,
                                bookmark
                            )
                        )
                    }
                }
                1 -> deleteBookmark(bookmark)
            }
        }
        builder.create().show()
    }

    /**
     * Removes the first entry whose id matches from the displayed list right away, then asks the
     * server to delete the bookmark. The local record is removed only if the server reports
     * success, so after a failure the bookmark reappears on the next load.
     */
    private fun deleteBookmark(data: LocalBookmark) {
        for (i in 0 until listData!!.size) {
            if (listData!![i].id == data.id) {
                listData!!.removeAt(i)
                break
            }
        }
        adapter?.notifyDataSetChanged()
        launch(Dispatchers.IO) {
            val success = BookmarkSystemService.remove(data).response.success
            if (success) {
                BookmarkRepository.removeById(data.id)
            }

            launch(Dispatchers.Main) {
                checkForEmptyListData()
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_player_bookmark_list
    }

    override fun getScreenNameForAnalytics(): String? {
        return "Marcações"
    }

    companion object {
        /**
         * Stores the product under the "product" key that onGetArguments reads back.
         */
        fun newInstance(product: Product): PlayerBookmarkListFragment {
            val fragment = PlayerBookmarkListFragment()

            val args = Bundle()
            args.putParcelable("product", product)
            fragment.arguments = args

            return fragment
        }
    }
}
