/*
 * Top toolbar of the reader that forwards each button tap to a listener set by the host. createAll
 * looks up the six buttons and hides share when EnvironmentUtil.canShareContent() returns false.
 * bindAll then wires the clicks and depends on createAll having run first; otherwise every button
 * is still null and the safe calls skip wiring. The host toggles the bookmark buttons through the
 * visibility methods.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.View
import android.widget.ImageButton
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

class ReaderTopOptionsFragment : BaseFragment() {
   /**
    * Set only through setListener. Taps made while it is null are ignored by the safe calls.
    */
   private var listener: ReaderTopOptionsFragmentListener? = null

   // VIEWS
   private var btClose: ImageButton? = null
   private var btShowReaderSettings: ImageButton? = null
   private var btShare: ImageButton? = null
   private var btAddBookmark: ImageButton? = null
   private var btRemoveBookmark: ImageButton? = null
   private var btChangeBrightness: ImageButton? = null

   override fun getFragmentLayout(): Int = R.layout.fragment_reader_top_options

   override fun getViewBackgroundColor(): Int = R.color.readerOptionsBackground

   override fun createAll(view: View) {
      super.createAll(view)

      // VIEWS
      btClose = view.findViewById<View>(R.id.btClose) as ImageButton
      btShowReaderSettings = view.findViewById<View>(R.id.btShowReaderSettings) as ImageButton
      btShare = view.findViewById<View>(R.id.btShare) as ImageButton
      btAddBookmark = view.findViewById<View>(R.id.btAddBookmark) as ImageButton
      btRemoveBookmark = view.findViewById<View>(R.id.btRemoveBookmark) as ImageButton
      btChangeBrightness = view.findViewById<View>(R.id.btChangeBrightness) as ImageButton

      // INICIALIZAÇÃO - View visibility
      if(!EnvironmentUtil.canShareContent()) {
         btShare?.visibility = View.GONE
      }
   }

   override fun bindAll(view: View) {
      super.bindAll(view)

      btClose?.setOnClickListener { listener?.onReaderTopOptionsBtCloseClick() }
      btShowReaderSettings?.setOnClickListener { listener?.onReaderTopOptionsBtShowEbookSettingsClick() }
      btAddBookmark?.setOnClickListener { listener?.onReaderTopOptionsBtAddBookmarkClick() }
      btRemoveBookmark?.setOnClickListener { listener?.onReaderTopOptionsBtRemoveBookmarkClick() }
      // Only the brightness callback receives the tapped view, which it passes on as the
      // transition view.
      btChangeBrightness?.setOnClickListener { v -> listener?.onReaderTopOptionsBtChangeBrightnessClick(v) }
      btShare?.setOnClickListener { listener?.onReaderTopOptionsBtShareClick() }
   }

   interface ReaderTopOptionsFragmentListener {
      fun onReaderTopOptionsBtCloseClick()
      fun onReaderTopOptionsBtShowEbookSettingsClick()
      fun onReaderTopOptionsBtShareClick()
      fun onReaderTopOptionsBtAddBookmarkClick()
      fun onReaderTopOptionsBtRemoveBookmarkClick()
      fun onReaderTopOptionsBtChangeBrightnessClick(transitionView: View)
   }

   ///////////////////////////////
   // VISIBLITY
   ///////////////////////////////
   fun showBtAddBookmark(show: Boolean) {
      // GONE, rather than INVISIBLE, removes the button from layout, so it takes no space.
      if(show) {
         btAddBookmark?.visibility = View.VISIBLE
      }
      else{
         btAddBookmark?.visibility = View.GONE
      }
   }

   fun showBtRemoveBookmark(show: Boolean) {
      if(show) {
         btRemoveBookmark?.visibility = View.VISIBLE
      }
      else {
         btRemoveBookmark?.visibility = View.GONE
      }
   }

   /**
    * Hiding is one-way within this class; nothing here makes the settings button visible again.
    */
   fun hideBtShowReaderSettings() {
      btShowReaderSettings?.visibility = View.GONE
   }

   ///////////////////////////////
   // SETTERS
   ///////////////////////////////
   fun setListener(listener: ReaderTopOptionsFragmentListener?) {
      // A replaced or cleared listener takes effect on the next tap, because each click lambda
      // reads this field when it fires.
      this.listener = listener
   }

   companion object {
      ///////////////////////////////
      // INSTANCE
      ///////////////////////////////
      fun newInstance(): ReaderTopOptionsFragment {
         // Sets no arguments, so the listener must be supplied afterwards through setListener.
         return ReaderTopOptionsFragment()
      }
   }
}
