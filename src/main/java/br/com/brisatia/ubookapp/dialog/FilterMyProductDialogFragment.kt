/*
 * Shows a dialog where the user picks how their products are sorted and whether only downloads are
 * shown. Each choice goes to a DialogListener and closes the dialog at once. newInstance puts the
 * starting download flag and sort key into arguments. onViewCreated reads them back, or reads
 * saved state, binds the views, then runs setupView, setupListeners and setupTheme in that order.
 * setupView checks the starting options before any change listener exists, so restoring them fires
 * no callbacks.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.CompoundButtonCompat
import androidx.fragment.app.DialogFragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme

import com.cioccarellia.kite.Kite
import com.brisatia.enumerator.SearchParamOrderAscendingTypeEnum

class FilterMyProductDialogFragment : DialogFragment() {

    private var currentTheme: BaseTheme? = null

    private var dialogContainer: ConstraintLayout? = null
    private var tvOrderTitle: TextView? = null
    private var rbMostRecent: RadioButton? = null
    private var tvMostRecent: TextView? = null
    private var tvTitle: TextView? = null
    private var rbTitle: RadioButton? = null
    private var tvAuthor: TextView? = null
    private var rbAuthor: RadioButton? = null
    private var tvDownload: TextView? = null
    private var btCancel: AppCompatButton? = null
    private var tvFilterTitle: TextView? = null
    private var cbDownload: CheckBox? = null

    /**
     * Sort key: "latest", "title" or "author" when set by this class; any other value is shown as
     * most recent.
     */
    private var filterSort: String? = null
    private var isDownload: Boolean = false

    /**
     * Read in setupListeners. If it is still null when the view is created, no handlers are
     * attached, so setListener must be called before the dialog is shown.
     */
    private var listerner: DialogListener? = null
    fun setListener(listerner: DialogListener) {
        this.listerner = listerner
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.my_product_filter_dialog, container)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, android.R.style.Theme)

        currentTheme = Application.instance.appData.currentTheme

        // Arguments take precedence over the saved state
        var data = savedInstanceState
        if (arguments != null) {
            data = arguments
        }
        // If there are neither arguments nor saved state, no views are bound, so the dialog shows
        // its inflated layout with no theme colors and no handlers.
        if (data != null) {

            isDownload = data.getBoolean(DOWNLOAD_PARAM)
            filterSort = data.getString(FILTERSORT_PARAM)

            cbDownload = view.findViewById(R.id.cbDownload)
            tvDownload = view.findViewById(R.id.tvDownload)

            rbMostRecent = view.findViewById(R.id.rbMostRecent)
            tvMostRecent = view.findViewById(R.id.tvMostRecent)
            rbTitle = view.findViewById(R.id.rbTitle)
            tvTitle = view.findViewById(R.id.tvTitle)
            rbAuthor = view.findViewById(R.id.rbAuthor)
            tvAuthor = view.findViewById(R.id.tvAuthor)
            btCancel = view.findViewById(R.id.btCancel)
            dialogContainer = view.findViewById(R.id.dialogContainer)
            tvOrderTitle = view.findViewById(R.id.tvOrderTitle)
            tvFilterTitle = view.findViewById(R.id.tvFilterTitle)

            setupView()
            setupListeners();
            setupTheme(view.context);
        }
    }

    private fun setupTheme(context: Context) {
        // Both colors come from the app-wide current theme, and the !! requires Application to
        // hold a theme before this dialog opens.
        val colorBackground = Kite.color.get(this.currentTheme!!.myProductsFilterDialogBackgroundColor)
        val colorText = Kite.color.get(this.currentTheme!!.myProductsFilterDialogTextColor)

        this.dialogContainer?.setBackgroundColor(colorBackground)
        this.tvMostRecent?.setTextColor(colorText)
        this.tvTitle?.setTextColor(colorText)
        this.tvAuthor?.setTextColor(colorText)
        this.tvOrderTitle?.setTextColor(colorText)
        this.tvFilterTitle?.setTextColor(colorText)
        this.tvDownload?.setTextColor(colorText)
        this.btCancel?.setTextColor(colorText);

        // The checkbox and radio marks are tinted with the text color so they match their labels.
        CompoundButtonCompat.setButtonTintList(this.cbDownload!!, ColorStateList.valueOf(colorText))
        CompoundButtonCompat.setButtonTintList(this.rbMostRecent!!, ColorStateList.valueOf(colorText))
        CompoundButtonCompat.setButtonTintList(this.rbTitle!!, ColorStateList.valueOf(colorText))
        CompoundButtonCompat.setButtonTintList(this.rbAuthor!!, ColorStateList.valueOf(colorText))

    }

    private fun setupView() {

        cbDownload?.isChecked = isDownload
        // A key that matches none of these, for example "date", falls back to checking Most
        // recent.
        when(filterSort) {
            "latest" -> rbMostRecent?.isChecked = true
            "title" -> rbTitle?.isChecked = true
            "author" -> rbAuthor?.isChecked = true
            else -> rbMostRecent?.isChecked = true
        }



    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same keys as newInstance, so onViewCreated can read either bundle the same way.
        outState.putBoolean(DOWNLOAD_PARAM, isDownload)
        outState.putString(FILTERSORT_PARAM, filterSort)
    }

    private fun setupListeners() {
        // Without a listener, neither labels nor buttons get handlers, so none of these controls
        // can close the dialog.
        if (listerner == null)
            return

        // Tapping a label only drives its paired control; that control's change listener then does
        // the reporting and dismissing.
        tvDownload?.setOnClickListener {
            cbDownload?.toggle()
        }

        tvAuthor?.setOnClickListener {
            rbAuthor?.isChecked = true
        }

        tvMostRecent?.setOnClickListener {
            rbMostRecent?.isChecked = true
        }

        tvTitle?.setOnClickListener {
            rbTitle?.isChecked = true
        }

        btCancel?.setOnClickListener {
            dismiss()
        }

        // Every change is reported, whether the box becomes checked or unchecked, and then the
        // dialog closes.
        cbDownload?.setOnCheckedChangeListener { buttonView, isChecked ->
            listerner?.onDownload(isChecked)
            dismiss()
        }

        // The three radio buttons are separate views, so each handler clears the other two by
        // hand. Clearing a sibling fires that sibling's listener with isChecked false, which these
        // handlers ignore. Each handler passes a key, a direction and an index:
        // latest/DESCENDING/0, title/ASCENDING/1, author/ASCENDING/2.
        rbMostRecent?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                rbTitle?.isChecked = false
                rbAuthor?.isChecked = false
                listerner?.filterSort("latest", SearchParamOrderAscendingTypeEnum.DESCENDING, 0)
                dismiss()
            }
        }

        rbTitle?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                rbMostRecent?.isChecked = false
                rbAuthor?.isChecked = false
                listerner?.filterSort("title", SearchParamOrderAscendingTypeEnum.ASCENDING, 1)
                dismiss()
            }
        }

        rbAuthor?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                rbMostRecent?.isChecked = false
                rbTitle?.isChecked = false
                listerner?.filterSort("author", SearchParamOrderAscendingTypeEnum.ASCENDING, 2)
                dismiss()
            }
        }


    }

    /**
     * Callback contract for the host. The index in filterSort follows the order of the three sort
     * options: 0 latest, 1 title, 2 author.
     */
    interface DialogListener {
        fun onDownload(isDownload: Boolean)
        fun filterSort(filterSortField: String, filterSortFieldAscending: SearchParamOrderAscendingTypeEnum, filterSortIndex: Int)


    }

    companion object {
        /**
         * Bundle keys shared by newInstance, onViewCreated and onSaveInstanceState.
         */
        var DOWNLOAD_PARAM = "download_param"
        var FILTERSORT_PARAM = "orderby_param"

        /**
         * Builds the dialog with its starting values in arguments. onViewCreated reads arguments
         * before saved state, so these values are read again whenever the fragment is recreated.
         */
        fun newInstance(isDownload: Boolean, filterSortField: String): FilterMyProductDialogFragment {
            val fragment = FilterMyProductDialogFragment()

            val args = Bundle()
            args.putBoolean(DOWNLOAD_PARAM, isDownload)
            args.putString(FILTERSORT_PARAM, filterSortField)
            fragment.arguments = args

            return fragment
        }
    }



}
