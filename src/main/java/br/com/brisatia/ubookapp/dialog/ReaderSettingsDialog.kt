/*
 * Lets the reader raise or lower the font size and choose one of three themes in a dialog with no
 * title bar. Each button changes the readerSettings held in the shared application data and then
 * tells the listener the new value. For font size, the value sent is read back from the settings
 * after the change, so the listener gets the size the settings actually hold. The product engine
 * is taken from the arguments under the same literal key that newInstance uses.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum

class ReaderSettingsDialog : DialogFragment() {

    /**
     * Becomes an empty string when the arguments have no product engine.
     */
    private var productEngine: String? = null

    /**
     * Set through setListener; while it is null, button taps still change the shared settings but
     * nobody is told.
     */
    private var listener: ReaderSettingsDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_reader_settings, container, false)
        productEngine = arguments?.getString("productEngine") ?: ""

        view.findViewById<View>(R.id.btFontSizeUp).setOnClickListener {
            Application.getInstance().appData.readerSettings?.fontSizeUp()
            // The !! is only evaluated when a listener is set, because the ?. call skips its
            // arguments; with a listener and null readerSettings this throws.
            listener?.onReaderSettingsFontSizeChanged(Application.getInstance().appData.readerSettings!!.getFontSizeByEngine())
        }

        view.findViewById<View>(R.id.btFontSizeDown).setOnClickListener {
            Application.getInstance().appData.readerSettings?.fontSizeDown()
            listener?.onReaderSettingsFontSizeChanged(Application.getInstance().appData.readerSettings!!.getFontSizeByEngine())
        }

        view.findViewById<View>(R.id.btTheme1).setOnClickListener {
            // If readerSettings is null the assignment is skipped, but the listener is still told
            // THEME_1.
            Application.getInstance().appData.readerSettings?.theme = ReaderThemeEnum.THEME_1
            listener?.onReaderSettingsThemeChanged(ReaderThemeEnum.THEME_1)
        }

        view.findViewById<View>(R.id.btTheme2).setOnClickListener {
            Application.getInstance().appData.readerSettings?.theme = ReaderThemeEnum.THEME_2
            listener?.onReaderSettingsThemeChanged(ReaderThemeEnum.THEME_2)
        }

        view.findViewById<View>(R.id.btTheme3).setOnClickListener {
            Application.getInstance().appData.readerSettings?.theme = ReaderThemeEnum.THEME_3
            listener?.onReaderSettingsThemeChanged(ReaderThemeEnum.THEME_3)
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window feature has to be requested before any content is set, so it is done right
        // after super creates the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    fun setListener(listener: ReaderSettingsDialogListener?) {
        this.listener = listener
    }

    interface ReaderSettingsDialogListener {
        fun onReaderSettingsFontSizeChanged(fontSize: Int)
        fun onReaderSettingsThemeChanged(theme: ReaderThemeEnum)
    }

    companion object {

        fun newInstance(productEngine: String?): ReaderSettingsDialog {
            val fragment = ReaderSettingsDialog()

            val bundle = Bundle()
            // The key is the same literal that onCreateView reads back with getString.
            bundle.putSerializable("productEngine", productEngine)
            fragment.arguments = bundle

            return fragment
        }

    }
}
