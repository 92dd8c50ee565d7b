/*
 * Base search screen that themes a query field and its search, clear and back buttons, and hands
 * each query to subclasses through prepareToLoadData. onGetArguments stores the incoming "query"
 * argument, and createAll finds the views and installs the listeners. onViewCreated then either
 * shows an error and opens the keyboard when no query arrived, or fills the field and starts a new
 * search at once. Submitting from the keyboard's search action also saves the text to the search
 * history repository on the IO dispatcher. Subclasses share query, edQuery and btClear, and can
 * block input with lockControls.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.helper.SearchItemHelper
import com.brisatia.repository.SearchItemRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class SearchBaseFragment : BackStackFragment() {

    protected var edQuery: AppCompatAutoCompleteTextView? = null
    private var queryContainer: View? = null
    private var btSearch: ImageButton? = null
    protected var btClear: ImageButton? = null
    private var btBack: ImageButton? = null

    /**
     * Null until onGetArguments runs, and stays null when the arguments have no "query" string,
     * which sends onViewCreated to the error branch.
     */
    protected var query: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        when {
            // TextUtils.isEmpty is true for both null and "", so a missing argument and an empty
            // one both show the minimum-size error.
            TextUtils.isEmpty(query) -> {
                showErrorView(Kite.string[R.string.error_search_query_minimum_size])
                showKeyboard()
            }
            else -> {
                // edQuery is assigned in createAll; if it is still null here, the safe call skips
                // the whole search silently.
                edQuery?.apply {
                    setText(query)
                    showLoadingView()
                    // Reads the text back from the field instead of passing query directly, so the
                    // subclass gets exactly what is shown, with newSearch true.
                    prepareToLoadData(text.toString(), true)
                }
            }
        }

        // A tap on the root view outside other controls dismisses the keyboard.
        view.setOnClickListener {
            UIUtil.hideKeyboard(requireActivity())
        }
    }

    override fun getScreenTypeForAnalytics() = "search"
    override fun getScreenNameForAnalytics() = "Busca"

    /**
     * Both call sites in this class pass newSearch as true: the initial argument query and each
     * search action from the keyboard.
     */
    abstract fun prepareToLoadData(data: String, newSearch: Boolean)

    override fun createAll(view: View) {
        super.createAll(view)
        edQuery = view.findViewById(R.id.edQuery)
        queryContainer = view.findViewById(R.id.queryContainer)
        btSearch = view.findViewById(R.id.btSearch)
        btClear = view.findViewById(R.id.btClear)
        btBack = view.findViewById(R.id.btSearchToolbarBack)

        btBack?.setColorFilter(
                Kite.color[Application.instance.appData.currentTheme.toolbarLogoColor].toInt()
        )

        btSearch?.drawable?.setColorFilter(
                PorterDuffColorFilter(
                        Kite.color[Application.instance.appData.currentTheme.searchTextColor].toInt(),
                        PorterDuff.Mode.SRC_IN
                )
        )

        // mutate() gives this button its own drawable state, so the tint does not spread to other
        // views that share the same drawable resource.
        btClear?.drawable?.mutate()?.let {
            it.setColorFilter(
                    PorterDuffColorFilter(
                            Kite.color[Application.instance.appData.currentTheme.searchTextColor].toInt(),
                            PorterDuff.Mode.SRC_IN
                    )
            )
        }

        queryContainer?.background?.setColorFilter(
                PorterDuffColorFilter(
                        Kite.color[Application.instance.appData.currentTheme.searchBackgroundColor].toInt(),
                        PorterDuff.Mode.SRC_IN
                )
        )

        edQuery?.apply {
            setTextColor(Kite.color[Application.instance.appData.currentTheme.searchTextColor].toInt())
            setHintTextColor(Kite.color[Application.instance.appData.currentTheme.searchTextColor].toInt())
            // Suggestions appear from the first typed character.
            threshold = 1

            // Returns true only for the search action to consume it; other actions return false
            // and keep their default handling.
            setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The exact text "@brisatia-config#" opens the test activity; it is not searched
                    // or saved to history.
                    val newValue = text.toString()

                    // Hidden query that opens the test screen instead of searching
                    if (newValue == "@brisatia-config#") {
                        AppUtil.goToTestActivity(this@SearchBaseFragment.context)
                    } else {
                        prepareToLoadData(newValue, true)
                        // The launch call needs the fragment to act as a CoroutineScope. It saves
                        // v.text, which is the same view and text as newValue.
                        this@SearchBaseFragment.launch(Dispatchers.IO) {
                            SearchItemRepository.insert(
                                    SearchItemHelper.createWithData(
                                            "product",
                                            v.text.toString()
                                    )
                            )
                        }
                    }
                    // The search action is consumed whether it opened the test activity or ran a
                    // search.
                    true
                } else false
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    // The clear button shows only while the field has text, for example "a" makes
                    // it VISIBLE and "" makes it GONE.
                    btClear?.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
                }
            })

            // The watcher is already attached, so this initial empty text hides the clear button
            // from the start.
            setText("")
        }

        btClear?.apply {
            setOnClickListener {
                // Emptying the field also hides this button through the watcher above.
                edQuery?.setText("")
            }
        }

        // The keyboard is hidden before leaving, so it does not stay open over the previous
        // screen.
        btBack?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                UIUtil.hideKeyboard(requireActivity())
                onBackPressed()
            }
        })
    }

    /**
     * lock true disables the query field; lock false enables it again. The buttons are not
     * affected.
     */
    protected fun lockControls(lock: Boolean) {
        edQuery?.apply {
            isEnabled = !lock
        }
    }

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        query = arguments.getString("query")
    }

    private fun showKeyboard() {
        edQuery?.apply {
            requestFocus()

            // The 200 ms delay lets focus settle before asking for the soft keyboard; the context
            // check skips the request if the fragment has been detached by then.
            postDelayed({
                context?.let {
                    val imm =
                            it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(this@SearchBaseFragment.edQuery, 0)
                }
            }, 200)
        }
    }
}
