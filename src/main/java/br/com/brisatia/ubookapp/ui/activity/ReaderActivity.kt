/*
 * Runs the reader. onCreate settles preview mode from the customer's access, adds the two option
 * bars once, routes back presses and calls fetchBook when the book file is absent. fetchBook
 * downloads on the IO dispatcher through fetch, which streams into a partial file and posts
 * progress to the UI thread. It then shows the reader fragment and wires the bars to it, or shows
 * an error and closes. The file path, the URL and the fragment's mode all read previewMode.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderBaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderBottomOptionsFragment
import br.com.brisatia.ubookapp.telnetro.ReaderFileFormat
import br.com.brisatia.ubookapp.ui.fragment.ReaderReadium2Fragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderTelnetroFragment
import br.com.brisatia.ubookapp.ui.fragment.ReaderTopOptionsFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.Download
import com.brisatia.domain.Product
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import com.cioccarellia.kite.Kite
import java.io.File
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

/**
 * The e-book reader: the reader fragment of the product's engine in R.id.fragment_placeholder, with
 * the top and bottom option bars over it (ReaderBaseFragment.showReaderOptions slides them in and
 * out). The bars' buttons go to the reader fragment. A customer who may not read the product reads
 * its sample (preview mode). The e-book's file is fetched first when it is not on the device yet,
 * with its progress; a failed fetch shows the error and closes the reader.
 */
class ReaderActivity : BaseActivity() {

    /**
     * Set only in onCreate from whatever the top container holds; null when that is not a
     * ReaderTopOptionsFragment.
     */
    var readerTopOptionsFragment: ReaderTopOptionsFragment? = null
        private set

    var readerBottomOptionsFragment: ReaderBottomOptionsFragment? = null
        private set

    /**
     * Read from the intent again on each access, with the typed getter on API 33 and later; a
     * missing product extra throws a NullPointerException.
     */
    private val product: Product
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_PRODUCT, Product::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_PRODUCT)
        }!!

    private var previewMode = false

    private val bookFile: File
        get() = File(EnvironmentHelper.getEpubDownloadFilePath(product.catalogId, previewMode))

    /**
     * The reader of the product's engine: PDFs and the reading system's e-books open with it, the
     * other e-books with Readium. The download record of the e-book is handed on when there is one.
     */
    override fun getFragmentInstance(): BaseFragment {
        val product = product
        // With no stored record for chapter 0, an unsaved Download built from the product's fields
        // is passed, so the fragment always gets one.
        val download = DownloadRepository.findByCatalogIdAndChapterId(product.catalogId, 0L)
            ?: Download(0L, product.catalogType, product.catalogId, product.catalogType, 0L, 0L, product.engine, HashMap(), product.revision, false, Date())
        if (ReaderFileFormat.isForReadingSystem(product)) return ReaderTelnetroFragment.newInstance(product, download, previewMode)
        return ReaderReadium2Fragment.newInstance(product, download, 0L, previewMode)
    }

    /**
     * Only the target file counts, so a leftover partial download never makes the reader ready.
     */
    override fun isFragmentReady(): Boolean = bookFile.exists()

    override fun createContentView(): View = layoutInflater.inflate(R.layout.activity_reader, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that previewMode is settled before the base activity's
        // creation can reach bookFile or getFragmentInstance.
        previewMode = !CustomerSystemService.canAccessProduct(product).canAccess
        super.onCreate(savedInstanceState)
        // Added only on first creation; after a recreation the fragment manager restores the bars,
        // and commitNow lets findFragmentById see them at once.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.readerTopOptionsContainer, ReaderTopOptionsFragment.newInstance())
                .add(R.id.readerBottomOptionsContainer, ReaderBottomOptionsFragment.newInstance())
                .commitNow()
        }
        readerTopOptionsFragment = supportFragmentManager.findFragmentById(R.id.readerTopOptionsContainer) as? ReaderTopOptionsFragment
        readerBottomOptionsFragment = supportFragmentManager.findFragmentById(R.id.readerBottomOptionsContainer) as? ReaderBottomOptionsFragment
        // While no reader fragment is shown yet, the bars get no listener here; fetchBook calls
        // this again once the fragment is shown.
        setOptionBarsListener()

        // Back goes to the reader fragment first; unhandled, it leaves the reader
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A current fragment that is not a ReaderBaseFragment also finishes the activity.
                if ((currentFragment as? ReaderBaseFragment)?.onBackPressed() != true) finish()
            }
        })

        if (!isFragmentReady()) fetchBook()
    }

    private fun setOptionBarsListener() {
        val readerFragment = currentFragment
        readerTopOptionsFragment?.setListener(readerFragment as? ReaderTopOptionsFragment.ReaderTopOptionsFragmentListener)
        readerBottomOptionsFragment?.setListener(readerFragment as? ReaderBottomOptionsFragment.ReaderBottomOptionsFragmentListener)
    }

    /**
     * Fetches the e-book (the sample in preview mode) to its path, then shows the reader; the whole
     * book's download is recorded.
     */
    private fun fetchBook() {
        // In preview mode the URL is the EPUB sample, or the PDF sample when that is empty.
        // Otherwise it is epubUrl, then pdfUrl from the engine data, or an empty string when
        // neither key exists.
        val url = if (previewMode) product.epubPreview.ifEmpty { product.pdfPreview } else (product.engineData["epubUrl"] ?: product.engineData["pdfUrl"]).orEmpty()
        showProgress(0)
        lifecycleScope.launch {
            // The block yields null on success or the message to show, so the main thread branches
            // once.
            val error = withContext(Dispatchers.IO) {
                try {
                    fetch(url, bookFile)
                    // Only a full book is recorded, and only when the stored record's id is 0, so
                    // a second fetch adds no duplicate.
                    if (!previewMode && DownloadRepository.findByCatalogIdAndChapterId(product.catalogId, 0L).id == 0L) {
                        DownloadRepository.insert(Download(0, "catalog", product.catalogId, product.catalogType, 0, 0, product.engine,
                            hashMapOf("file-url" to url), product.revision, true, DateTime.getCurrentDateTime()))
                    }
                    null
                } catch (e: Exception) {
                    Logger.e("[ReaderActivity : fetchBook] Cannot fetch the e-book $url: $e")
                    // IOException covers network and disk failures, closing the reader mid-fetch
                    // and a failed rename, and shows the connection error. A non-success HTTP
                    // status or a URL the request builder rejects shows the request error.
                    Kite.string[if (e is IOException) R.string.error_generic_connection else R.string.error_generic_request]
                }
            }
            UIUtil.hideProgressDialog()
            if (error == null) {
                showFragmentInstance()
                setOptionBarsListener()
            } else {
                showErrorAndFinish(error)
            }
        }
    }

    /** The reader cannot show the book: the message, then the reader closes. */
    fun showErrorAndFinish(message: String) {
        AlertDialog.Builder(this)
            .setTitle(Kite.string[R.string.dialog_title])
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { finish() }
            .show()
    }

    /** Writes the file at url to target, through a partial file so that a broken fetch leaves no book behind. */
    private fun fetch(url: String, target: File) {
        val request = Request.Builder().url(url).build()
        OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).build().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            val body = response.body!!
            val length = body.contentLength()
            // Nothing is written to the target until the whole body is read and the partial file
            // is renamed.
            val partial = File(target.path + ".part")
            partial.parentFile?.mkdirs()
            var shown = 0
            body.source().use { source ->
                partial.sink().buffer().use { output ->
                    var downloaded = 0L
                    var readCount: Long
                    // Each read moves up to 8192 bytes into the output buffer and returns -1 at
                    // the end of the body.
                    while (source.read(output.buffer, 8192).also { readCount = it } != -1L) {
                        // Leaves the partial file behind without renaming it.
                        if (isDestroyed) throw IOException("reader closed during the fetch")
                        output.emit()
                        downloaded += readCount
                        // Whole percent by integer division: 1,500,000 of 6,000,000 bytes gives
                        // 25. An unknown length of -1 keeps it at 0.
                        val percent = if (length > 0) (100 * downloaded / length).toInt() else 0
                        // Posts only when the percent changes, so the dialog is redrawn at most
                        // about a hundred times per file.
                        if (percent != shown) {
                            shown = percent
                            runOnUiThread { showProgress(percent) }
                        }
                    }
                }
            }
            // renameTo reports failure by returning false, so it is turned into an IOException
            // here.
            if (!partial.renameTo(target)) throw IOException("cannot move ${partial.path} to ${target.path}")
        }
    }

    private fun showProgress(percent: Int) {
        // Progress posted after finishing began is dropped, so no dialog opens on a closing
        // screen.
        if (isFinishing) return
        UIUtil.showProgressDialog(this, Kite.string[R.string.dialog_title],
            getString(R.string.my_product_chapter_state_type_downloading, percent.toString()), false)
    }

    companion object {
        private const val EXTRA_PRODUCT = "product"

        fun newIntent(context: Context, product: Product): Intent =
            Intent(context, ReaderActivity::class.java).putExtra(EXTRA_PRODUCT, product)
    }
}
