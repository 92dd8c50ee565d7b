/*
 * Opens the news reader for one item among the list it was opened from. newIntent puts the list,
 * the item, two flags and an optional reference action into extras under private keys.
 * getFragmentInstance reads them back with IntentCompat's typed reads and passes them to
 * NewsMainDetailsFragment.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import androidx.core.content.IntentCompat
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.news.NewsMainDetailsFragment
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction

/**
 * The news reader (AppUtil.openNewsRead): NewsMainDetailsFragment, paging through the news of the
 * list the item was opened from.
 */
class NewsDetailsActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = NewsMainDetailsFragment.newInstance(
        IntentCompat.getParcelableArrayListExtra(intent, NEWS_AROUND, NewsItem::class.java) ?: arrayListOf(),
        IntentCompat.getParcelableExtra(intent, NEWS_ITEM, NewsItem::class.java)!!,
        intent.getBooleanExtra(FROM_SEARCH, false),
        intent.getBooleanExtra(AUTO_PLAY, false),
        IntentCompat.getParcelableExtra(intent, REF_ACTION, ReferenceAction::class.java)
    )

    companion object {
        private const val NEWS_AROUND = "NEWS_AROUND"
        private const val NEWS_ITEM = "NEWS_ITEM"
        private const val FROM_SEARCH = "FROM_SEARCH"
        private const val AUTO_PLAY = "AUTO_PLAY"
        private const val REF_ACTION = "REF_ACTION"

        fun newIntent(context: Context, newsAround: ArrayList<NewsItem>, newsItem: NewsItem, fromSearch: Boolean, autoPlay: Boolean, refAction: ReferenceAction?): Intent =
            Intent(context, NewsDetailsActivity::class.java)
                .putParcelableArrayListExtra(NEWS_AROUND, newsAround)
                .putExtra(NEWS_ITEM, newsItem)
                .putExtra(FROM_SEARCH, fromSearch)
                .putExtra(AUTO_PLAY, autoPlay)
                .putExtra(REF_ACTION, refAction)
    }
}
