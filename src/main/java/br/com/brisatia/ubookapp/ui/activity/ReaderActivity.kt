package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderBaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderBottomOptionsFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderReadium2Fragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderTopOptionsFragment
import com.brisatia.domain.Download
import com.brisatia.domain.Product
import com.brisatia.repository.DownloadRepository
import java.util.Date

/**
 * The e-book reader: the reader fragment of the product's engine in R.id.fragment_placeholder, with
 * the top and bottom option bars over it (ReaderBaseFragment.showReaderOptions slides them in and
 * out). The bars' buttons go to the reader fragment.
 */
class ReaderActivity : BaseActivity() {

    var readerTopOptionsFragment: ReaderTopOptionsFragment? = null
        private set

    var readerBottomOptionsFragment: ReaderBottomOptionsFragment? = null
        private set

    private val product: Product
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_PRODUCT, Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_PRODUCT)
        }!!

    /**
     * The reader of the product's engine: e-books open with Readium. The download record of the
     * e-book is handed on when there is one.
     */
    override fun getFragmentInstance(): BaseFragment {
        val product = product
        val download = DownloadRepository.findByCatalogIdAndChapterId(product.catalogId, 0L)
            ?: Download(0L, product.catalogType, product.catalogId, product.catalogType, 0L, 0L, product.engine, HashMap(), product.revision, false, Date())
        return ReaderReadium2Fragment.newInstance(product, download, 0L, false)
    }

    override fun createContentView(): View = layoutInflater.inflate(R.layout.activity_reader, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.readerTopOptionsContainer, ReaderTopOptionsFragment.newInstance())
                .add(R.id.readerBottomOptionsContainer, ReaderBottomOptionsFragment.newInstance())
                .commitNow()
        }
        readerTopOptionsFragment = supportFragmentManager.findFragmentById(R.id.readerTopOptionsContainer) as? ReaderTopOptionsFragment
        readerBottomOptionsFragment = supportFragmentManager.findFragmentById(R.id.readerBottomOptionsContainer) as? ReaderBottomOptionsFragment
        val readerFragment = currentFragment
        readerTopOptionsFragment?.setListener(readerFragment as? ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener)
        readerBottomOptionsFragment?.setListener(readerFragment as? ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener)

        // Back goes to the reader fragment first; unhandled, it leaves the reader
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if ((currentFragment as? ReaderBaseFragment)?.onBackPressed() != true) finish()
            }
        })
    }

    companion object {
        private const val EXTRA_PRODUCT = "product"

        fun newIntent(context: Context, product: Product): Intent =
            Intent(context, ReaderActivity::class.java).putExtra(EXTRA_PRODUCT, product)
    }
}
