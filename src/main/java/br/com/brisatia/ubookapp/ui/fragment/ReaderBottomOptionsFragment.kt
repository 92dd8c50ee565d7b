/*
 * Bottom toolbar of the reader screen, with page number, bookmark and chapter buttons and a page
 * seek bar. The base class supplies its layout and background, and calls createAll to look up and
 * tint the views before bindAll wires the buttons. The host stores the page count and current
 * index through the setters and then calls updatePageInformation or showSeekBarToChangeChapter,
 * which read those fields at that moment. User actions go back through the listener.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite

class ReaderBottomOptionsFragment : BaseFragment() {

    private var listener: ReaderBottomOptionsFragmentListener? = null

    private var totalPages: Int = 0
    private var currentPageIndex: Int = 0

    private var tvPageInformation: TextView? = null
    private var btShowBookmarkList: ImageButton? = null
    private var btShowChapterList: ImageButton? = null
    private var sbChangeProgress: SeekBar? = null

    override fun getViewBackgroundColor() = R.color.readerOptionsBackground

    override fun getFragmentLayout() = R.layout.fragment_reader_bottom_options

    override fun createAll(view: View) {
        super.createAll(view)

        tvPageInformation = view.findViewById<View>(R.id.tvPageInformation) as TextView
        btShowBookmarkList = view.findViewById<View>(R.id.btShowBookmarkList) as ImageButton
        btShowChapterList = view.findViewById<View>(R.id.btShowChapterList) as ImageButton
        sbChangeProgress = view.findViewById<View>(R.id.sbChangeProgress) as SeekBar

        val progressDrawable = sbChangeProgress?.progressDrawable
        // SRC_ATOP keeps the track's own alpha and paints it white, while SRC_IN on the thumb
        // below keeps only the thumb's shape. The !! throws if the color lookup yields null.
        progressDrawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_ATOP)

        val thumbDrawable = sbChangeProgress?.thumb
        thumbDrawable?.colorFilter = PorterDuffColorFilter(Kite.color.get(R.color.white)!!, PorterDuff.Mode.SRC_IN)
    }

    override fun bindAll(view: View) {
        super.bindAll(view)

        // The listener is read at click time, so setListener can come after binding. A null
        // listener makes clicks do nothing.
        btShowBookmarkList?.setOnClickListener { listener?.onReaderBottomOptionsBtShowBookmarkListClick() }
        btShowChapterList?.setOnClickListener { listener?.onReaderBottomOptionsBtShowChapterListClick() }
    }

    fun setTotalPages(totalPages: Int): Int { this.totalPages = totalPages; return totalPages }
    fun setCurrentPageIndex(currentPageIndex: Int) { this.currentPageIndex = currentPageIndex }

    /**
     * Converts the zero-based index to a one-based label, so index 0 shows "1".
     */
    fun updatePageInformation() { tvPageInformation?.text = "${currentPageIndex + 1}" }

    fun setListener(listener: ReaderBottomOptionsFragmentListener?) { this.listener = listener }
    /**
     * Set totalPages and currentPageIndex first, since both are read here. Each call replaces the
     * previous change listener.
     */
    fun showSeekBarToChangeChapter() {
        val seekBarToAssign = sbChangeProgress
        seekBarToAssign?.let {
            it.visibility = View.VISIBLE
            // Progress runs 0..totalPages - 1 to match the zero-based currentPageIndex, so the bar
            // has one stop per page; the last position reports the last index.
            it.max = totalPages - 1
            it.progress = currentPageIndex
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                var progress: Int = 0
                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
                override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
                    progress = progresValue
                }
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // Reads the position only on release, so one drag triggers a single jump.
                    // Releasing at 4 sends index 4, which is page 5.
                    val currentSeekedPage = seekBar.progress
                    listener?.onReaderBottomOptionGoToSeekedPage(currentSeekedPage)
                }
            })
        }
    }
    fun hideSeekBarToChangeChapter() { sbChangeProgress?.visibility = View.GONE }
    fun showChapterListButton(showHideChapterListButton: Boolean) {
        // GONE also frees the button's space in the layout.
        if(showHideChapterListButton) btShowChapterList?.visibility = View.VISIBLE else btShowChapterList?.visibility = View.GONE
    }
    /**
     * Removes the click handler and fades the button to quarter opacity, but it stays visible.
     */
    fun disableChapterListButton() {
        btShowChapterList?.setOnClickListener(null)
        btShowChapterList?.alpha = 0.25f
    }

    companion object {
        fun newInstance() = ReaderBottomOptionsFragment()
    }

    /**
     * Implemented by the host to receive button clicks and the zero-based page chosen on the seek
     * bar.
     */
    interface ReaderBottomOptionsFragmentListener {
        fun onReaderBottomOptionsBtShowBookmarkListClick()
        fun onReaderBottomOptionsBtShowChapterListClick()
        fun onReaderBottomOptionGoToSeekedPage(currentSeekedPage: Int)
    }

}
