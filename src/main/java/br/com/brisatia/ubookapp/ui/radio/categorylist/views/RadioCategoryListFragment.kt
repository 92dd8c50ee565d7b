/*
 * Loads the radio categories from the server and lists them under a toolbar that shows the theme's
 * logo. bindAll finds the views. layoutAll sets up the toolbar, the logo and the layout manager,
 * then calls validateLoadData. onLoadNewData runs the request on the IO dispatcher and resumes in
 * the fragment's coroutine, where it either installs a new adapter and shows the content or shows
 * the error view.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.views

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.radio.categorylist.activity.RadioCategoryListActivity
import br.com.brisatia.ubookapp.ui.radio.categorylist.adapters.RadioCategoryListAdapter
import com.brisatia.systemservice.RadioSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The radio categories (the core's RadioSystemService.getCategories, from the server) under a
 * toolbar with the brand's logo; a tap opens the category's channels.
 */
open class RadioCategoryListFragment : BaseFragment() {

    /**
     * Protected, so subclasses of this open class can reach the logo view.
     */
    protected var ivLogo: ImageView? = null
    private var rvCategories: RecyclerView? = null

    override fun getFragmentLayout(): Int = R.layout.fragment_radio_category_list

    override fun getScreenTypeForAnalytics(): String = "radio-categories"

    override fun getScreenNameForAnalytics(): String = getString(R.string.radio_categories)

    /**
     * Always true.
     */
    override fun needLoadNewData(): Boolean = true

    override fun bindAll(view: View) {
        ivLogo = view.findViewById(R.id.ivLogo)
        rvCategories = view.findViewById(R.id.rvCategories)
    }

    override fun layoutAll(view: View) {
        setupToolbar(R.string.radio_categories)
        // Opened on its own (app links) it has a way back; as a tab it has none
        showToolbarBackButton(activity is RadioCategoryListActivity)
        ivLogo?.setImageResource(currentTheme.toolbarLogo)
        // Only the layout manager is set here; the list has no adapter until a load succeeds.
        rvCategories?.layoutManager = LinearLayoutManager(context)
        validateLoadData()
    }

    override fun onLoadNewData() {
        showLoadingView()
        launch {
            val result = withContext(Dispatchers.IO) { RadioSystemService.getCategories() }
            if (result.response.success) {
                // Every successful load installs a new adapter, replacing any earlier one.
                rvCategories?.adapter = RadioCategoryListAdapter(result.list)
                showContentView()
            } else {
                // Shows the server's message, or a generic request error when the server sent
                // none.
                showErrorView(result.response.message ?: getString(R.string.error_generic_request))
            }
        }
    }
}
