/*
 * Edits a bookmark's notes. onCreate reads the method name, product, chapter and bookmark from the
 * intent extras, sets the toolbar title and the labels from them, and fills in the notes field.
 * The save button runs on the lifecycle scope. It writes the notes to the local repository and
 * sends the stored bookmark to the server on IO, then returns RESULT_OK on the main thread and
 * closes.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The notes of a bookmark: of one just made in the player (CREATE) or of one in the bookmark list
 * (UPDATE). Saving stores the notes, sends the bookmark to the server and answers RESULT_OK.
 */
class PlayerBookmarkFormActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_bookmark_form)

        // A missing method defaults to CREATE; a name that is no FormMethodEnum constant makes
        // valueOf throw.
        val method = FormMethodEnum.valueOf(intent.getStringExtra("method") ?: FormMethodEnum.CREATE.name)
        val product = ParcelableUtil.getParcelable(intent.extras, "product", Product::class.java)
        val chapter = ParcelableUtil.getParcelable(intent.extras, "chapter", ProductChapter::class.java)
        // The bookmark is required; product and chapter may be missing, and then their labels show
        // empty text.
        val bookmark = ParcelableUtil.getParcelable(intent.extras, "bookmark", LocalBookmark::class.java)!!

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Only CREATE gives the create title; every other method gets the update title.
        toolbar.title = Kite.string[if (method == FormMethodEnum.CREATE) R.string.bookmark_form_title_create else R.string.bookmark_form_title_update]
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        // Closing from the toolbar sets no result, so the caller sees RESULT_CANCELED.
        toolbar.setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.tvBookmarkProduct).text = product?.title ?: ""
        findViewById<TextView>(R.id.tvBookmarkChapter).text = chapter?.title ?: ""
        // The bookmark time is in seconds and is turned into milliseconds, with the multiplication
        // done in Long; for example, 75 becomes 75000.
        findViewById<TextView>(R.id.tvBookmarkTime).text = Utils.toClockTimestampInSecondsFormat(bookmark.time * 1000L)
        val etNotes = findViewById<EditText>(R.id.etBookmarkNotes)
        etNotes.setText(bookmark.notes ?: "")

        findViewById<Button>(R.id.btSaveBookmark).setOnClickListener {
            // The text is read on the main thread before the coroutine starts, so later edits do
            // not change what is saved.
            val notes = etNotes.text.toString()
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    // The notes are stored locally first, and the bookmark sent is read back by
                    // id, so it carries the new notes.
                    BookmarkRepository.setNotesById(bookmark.id, notes)
                    BookmarkSystemService.add(BookmarkRepository.findById(bookmark.id))
                }
                // Runs on the main thread again, after both IO steps have finished.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    companion object {
        /**
         * These keys must match the reads in onCreate; the method travels as its name.
         */
        fun newIntent(context: Context, method: FormMethodEnum, product: Product, chapter: ProductChapter, bookmark: LocalBookmark): Intent =
            Intent(context, PlayerBookmarkFormActivity::class.java)
                .putExtra("method", method.name)
                .putExtra("product", product)
                .putExtra("chapter", chapter)
                .putExtra("bookmark", bookmark)
    }
}
