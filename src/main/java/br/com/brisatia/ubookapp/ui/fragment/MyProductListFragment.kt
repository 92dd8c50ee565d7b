/*
 * Shows the signed-in customer's products of one content type, with a search field, a filter
 * button, pull-to-refresh, a remote-loading overlay and, for customers with purchased licenses, a
 * link to the permanent library. The content type travels from newInstance through the fragment
 * arguments into onGetArguments, which turns it into the catalog type values held in
 * filterCatalogType. onViewCreated binds every view, tints it from the current theme and wires the
 * listeners, and setupTheme runs last because it reads the views bound before it. Searching and
 * clearing the field call refreshLocalOnly, while a swipe calls refresh. The loading and locking
 * overrides call the base class first and then update this fragment's own views.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.SearchItemHelper
import com.brisatia.repository.SearchItemRepository
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Declared open and registers itself as the swipe layout's refresh listener, so onRefresh below is
 * the pull-to-refresh entry point.
 */
open class MyProductListFragment : MyProductListBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until onGetArguments reads it, and afterwards also reported as tabName.
     */
    private var contentType: String? = null
    protected var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var btClear: ImageButton? = null
    private var btFilter: ImageButton? = null
    private var edSearchTerms: AutoCompleteTextView? = null
    private var optionsContainer: View? = null
    private var shadowEffect: View? = null
    private var remoteLoadingContainer: View? = null
    private var pbRemoteLoading: ProgressBar? = null
    private var tvRemoteLoadingMessage: TextView? = null
    private var seeLibraryLayout: ConstraintLayout? = null
    private var btnProductLibrary: View? = null
    private var libraryImg: ImageView? = null
    private var libraryButtonText: TextView? = null
    private var exchangeProductGradientLayout: ConstraintLayout? = null

    override val searchTerms: String get() = edSearchTerms?.text.toString()

    companion object {
        // The "contentType" key must match the key onGetArguments reads, or every instance falls
        // into the invalid-type branch.
        fun newInstance(contentType: String) =
                MyProductListFragment().apply {
                    arguments = Bundle().apply {
                        putString("contentType", contentType)
                    }
                }
    }

    /**
     * Tablets get 4 columns and all other devices get 2.
     */
    protected fun getColumns(): Int {
        return if (Application.getInstance().appData.isTablet) 4 else 2
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_featured)

        optionsContainer = view.findViewById(R.id.optionsContainer)
        // Tints the rounded filter shape with the toolbar background colour, and setupTheme later
        // adds a theme colour filter to this same background.
        optionsContainer?.run {
            val color = Kite.color[currentTheme.toolbarBackgroundColor]
            val drawable = Kite.drawable[R.drawable.shape_background_rounded_filter]
            DrawableCompat.setTint(DrawableCompat.wrap(drawable), color)
            background = drawable
        }

        shadowEffect = view.findViewById(R.id.shadowEffect)

        remoteLoadingContainer = view.findViewById(R.id.remoteLoadingContainer)
        remoteLoadingContainer?.run {
            setBackgroundColor(Kite.color[Application.getInstance().appData.currentTheme.containerBackgroundColor])
        }

        btClear = view.findViewById(R.id.btClear)
        // The clear button starts hidden and only the text watcher below shows it, once the field
        // holds text.
        btClear?.run {
            setOnClickListener {
                edSearchTerms?.run {
                    // Emptying the field fires afterTextChanged with empty text, which also calls
                    // refreshLocalOnly, so clearing restores the unfiltered local list.
                    setText("")

                    UIUtil.hideKeyboard(activity)
                    edSearchTerms?.clearFocus()
                }
            }
            visibility = View.GONE
        }


        edSearchTerms = view.findViewById(R.id.edSearchTerms)
        edSearchTerms?.run {
            // Only the IME search action is handled and consumed with true; any other action
            // returns false, so the default editor handling still applies.
            setOnEditorActionListener({ it, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Reloads from local data only, so the search does not wait on a remote fetch.
                    refreshLocalOnly()

                    // Saves the term under the "my-product" key on the IO dispatcher, so the
                    // database write stays off the main thread.
                    launch(Dispatchers.IO) {
                        SearchItemRepository.insert(SearchItemHelper.createWithData("my-product", it.text.toString()))
                    }

                    UIUtil.hideKeyboard(activity)
                    // Moving focus to the options container takes it away from the search field
                    // after the keyboard is hidden.
                    optionsContainer?.requestFocus()

                    true
                } else {
                    false
                }
            })

            addTextChangedListener(object : TextWatcher {
                // Typing only toggles the clear button and does not search, but removing the last
                // character, for example going from "a" to "", hides the button and refreshes at
                // once.
                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty()) {
                        btClear?.visibility = View.VISIBLE
                    } else {
                        btClear?.visibility = View.GONE
                        refreshLocalOnly()
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    // No need to implement
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // No need to implement
                }
            })
        }

        btFilter = view.findViewById(R.id.btFilter)
        btFilter?.run {
            setOnClickListener {
                showFilterDialog()
            }
        }

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.run {
            // The fragment itself is the listener, through its
            // SwipeRefreshLayout.OnRefreshListener implementation.
            setOnRefreshListener(this@MyProductListFragment)
            setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)
        }

        tvRemoteLoadingMessage = view.findViewById(R.id.tvRemoteLoadingMessage)
        tvRemoteLoadingMessage?.run {
            setTextColor(Kite.color[Application.getInstance().appData.currentTheme.toolbarDisabledTextColor])
        }

        pbRemoteLoading = view.findViewById(R.id.pbRemoteLoading)
        // MULTIPLY blends the theme colour into the spinner's existing colours instead of
        // replacing them.
        pbRemoteLoading?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(Kite.color[getLoadingViewProgressBarColor()], PorterDuff.Mode.MULTIPLY)


        seeLibraryLayout = view.findViewById(R.id.seeLibrary)
        // The library views are looked up only in this branch, so their fields stay null for
        // customers without purchased licenses.
        if (ApplicationCore.shared().customer.hasPurchasedLicenses) {
            seeLibraryLayout?.visibility = View.VISIBLE
            exchangeProductGradientLayout = view.findViewById(R.id.exchangeProductGradientLayout)
            exchangeProductGradientLayout?.run {
                background = this@MyProductListFragment.context?.let { AppCompatResources.getDrawable(it, R.drawable.exchange_product_layout_background) }
            }
            libraryImg = view.findViewById(R.id.icon)
            libraryImg?.run {
                setBackgroundResource(R.drawable.ic_account_option_purchase_history)
            }
            libraryButtonText = view.findViewById(R.id.buttonText)
            libraryButtonText?.run {
                text = Kite.string[R.string.go_to_permanent_library_button_title]
            }
            btnProductLibrary = view.findViewById(R.id.gradientButton)
            btnProductLibrary?.setOnClickListener {
                // Opens the purchase history screen, which serves here as the permanent library.
                AppUtil.goToPurchaseHistoryActivity(context)
            }
        } else {
            seeLibraryLayout?.visibility = View.GONE
        }
        // Must come after all the findViewById calls above, because setupTheme tints those views
        // and skips any that are still null.
        setupTheme()
    }

    private fun setupTheme() {
        // Does nothing while the fragment has no context.
        context?.let {
            optionsContainer?.background?.colorFilter = PorterDuffColorFilter(Kite.color[currentTheme.myProductsFilterBackgroundColor], PorterDuff.Mode.MULTIPLY)
            val filterTextColor = Kite.color[currentTheme.myProductsSerchTermsEditTextColor]
            edSearchTerms?.setTextColor(filterTextColor)
            edSearchTerms?.setHintTextColor(filterTextColor)
            btClear?.setColorFilter(Kite.color[Application.getInstance().appData.currentTheme.myProductsFilterButtonColor])
            btFilter?.drawable?.colorFilter= PorterDuffColorFilter(Kite.color[currentTheme.myProductsFilterButtonColor], PorterDuff.Mode.MULTIPLY)
            // SRC_IN paints the shadow with the theme colour and keeps only the shape's alpha,
            // unlike the MULTIPLY filters above.
            shadowEffect?.background?.colorFilter = PorterDuffColorFilter(Kite.color[currentTheme.myProductsShadowEffectColor], PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onRefresh() {
        Logger.d("[MyProductListFragment : onRefresh]")
        refresh()
    }

    override fun lockControls(lock: Boolean) {
        super.lockControls(lock)

        // The view changes are posted to the Main dispatcher, so callers may lock or unlock from
        // any thread.
        launch(Dispatchers.Main) {
            btFilter?.isEnabled = !lock
            btClear?.isEnabled = !lock
            optionsContainer?.isEnabled = !lock
        }
    }

    override fun hideExtraLoadingControls() {
        super.hideExtraLoadingControls()

        // Stops the pull-to-refresh spinner together with the base class's loading controls.
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun showRemoteLoadingView(show: Boolean) {
        super.showRemoteLoadingView(show)

        // Shows or hides the full overlay that holds the remote-loading spinner and message.
        remoteLoadingContainer?.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // A missing argument gives "", which matches no case below and ends in the else branch.
        contentType = arguments.getString("contentType", "")

        // Clearing first means a repeated call replaces the previous filter instead of adding to
        // it.
        filterCatalogType?.clear()

        when (contentType) {
            "ebook" -> {
                filterCatalogType?.add("ebook")
            }
            "audiobook" -> {
                filterCatalogType?.add("book")
            }

            "uplay" -> {
                filterCatalogType?.add("uplay")
            }

            "podcast" -> {
                filterCatalogType?.add("podcast")
            }

            "abridgment" -> {
                filterCatalogType?.add("abridgment")
                filterCatalogType?.add("ebook-abridgment")
            }

            "newsstand" -> {
                filterCatalogType?.add("magazine")
                filterCatalogType?.add("newspaper")
                filterCatalogType?.add("ebook-magazine")
                filterCatalogType?.add("ebook-newspaper")
            }
            else -> {
                // contentType is non-null here, so any unmatched value is logged, including the
                // empty string from a missing argument, and filterCatalogType stays empty.
                contentType?.let {
                    Logger.e("[MyProductListFragment: onGetArguments] Invalid product content type")
                }
            }
        }
    }

    /**
     * Reports the raw content type string, such as "ebook".
     */
    override val tabName: String? get() = contentType

    override fun getFragmentLayout(): Int = R.layout.fragment_my_product_list

    /**
     * Reports every product opened from this list with the access source "Favorite".
     */
    override val myProductAccessSource: String get() = "Favorite"
}
