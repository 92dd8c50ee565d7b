/*
 * Shows one radio category's channels in a two-column grid driven by
 * RadioCategoryDetailsViewModel. The category comes from the arguments, and createAll builds the
 * view model and gives it the category id. layoutAll uses that view model, so createAll must run
 * first. layoutAll builds an empty adapter, starts collecting viewModel.data, and then calls
 * validateLoadData. Each status switches between the loading, content and error views. Taps and
 * loaded images come back through RadioChannelListAdapterListener.
 */
package br.com.brisatia.ubookapp.ui.radio.details.views

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.os.BundleCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.radio.details.adapters.RadioChannelListAdapter
import br.com.brisatia.ubookapp.ui.radio.details.adapters.RadioChannelListAdapterListener
import br.com.brisatia.ubookapp.ui.radio.details.viewmodels.RadioCategoryDetailsViewModel
import com.brisatia.domain.RadioCategory
import kotlinx.coroutines.launch

/**
 * A radio category: its channels (RadioCategoryDetailsViewModel, from the server) in a grid; a tap
 * plays the channel and opens the player.
 */
class RadioCategoryDetailsFragment : BaseFragment(), RadioChannelListAdapterListener {

    /**
     * lateinit: it is assigned in createAll, and reading it earlier throws.
     */
    lateinit var viewModel: RadioCategoryDetailsViewModel
    private var category: RadioCategory? = null
    private var rvChannels: RecyclerView? = null

    /**
     * Readable from outside, but assigned only in layoutAll.
     */
    var adapter: RadioChannelListAdapter? = null
        private set

    override fun getFragmentLayout(): Int = R.layout.fragment_radio_category_details

    override fun getScreenTypeForAnalytics(): String = "radio-category"

    /**
     * An empty name when there is no category in the arguments.
     */
    override fun getScreenNameForAnalytics(): String = category?.title.orEmpty()

    override fun onGetArguments(arguments: Bundle) {
        category = BundleCompat.getParcelable(arguments, ARG_CATEGORY, RadioCategory::class.java)
    }

    override fun createAll(view: View) {
        viewModel = ViewModelProvider(this)[RadioCategoryDetailsViewModel::class.java]
        // The id falls back to 0 when the arguments carry no category.
        viewModel.categoryId = category?.id ?: 0L
    }

    override fun bindAll(view: View) {
        rvChannels = view.findViewById(R.id.rvChannels)
    }

    override fun layoutAll(view: View) {
        setupToolbar(category?.title)
        showToolbarBackButton(true)
        // The adapter starts with an empty list, which LOAD_SUCCESS fills.
        adapter = RadioChannelListAdapter(requireContext(), arrayListOf()).also { it.listener = this }
        rvChannels?.layoutManager = GridLayoutManager(context, 2)
        rvChannels?.adapter = adapter
        launch {
            viewModel.data.collect {
                when (it.status) {
                    ViewModelDataStatusEnum.LOAD_START -> showLoadingView()
                    ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                        // The channels come from the view model's channelList, not from the status
                        // event.
                        adapter?.update(viewModel.channelList.value)
                        showContentView()
                    }
                    // Every load error shows the same no-channels message; any server response
                    // carried in the data is not shown.
                    ViewModelDataStatusEnum.LOAD_ERROR -> showErrorView(getString(R.string.radio_category_no_channels))
                    else -> {}
                }
            }
        }
        // Collection has already started when the load is requested.
        viewModel.validateLoadData()
    }

    override fun onBtErrorClick() {
        // The error view's button asks the view model to load again.
        viewModel.validateLoadData()
    }

    override fun onOpenRadioChannelDetails(view: View, position: Int) {
        // Passes a context and the tapped position on to the view model's openPlayer.
        viewModel.openPlayer(requireContext(), position)
    }

    /**
     * The image view and the position are not used; the whole grid is laid out again.
     */
    override fun onUpdateHeightRecyclerView(imageView: ImageView, position: Int) {
        // The row takes the height of its loaded image
        rvChannels?.requestLayout()
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        /**
         * Packs the category into the arguments under ARG_CATEGORY, the key onGetArguments reads.
         */
        fun newInstance(category: RadioCategory): RadioCategoryDetailsFragment =
            RadioCategoryDetailsFragment().apply { arguments = Bundle().apply { putParcelable(ARG_CATEGORY, category) } }
    }
}
