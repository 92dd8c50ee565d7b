/*
 * Hosts the story-share picker in a ComposeView and turns the view model's sharing events into an
 * activity start or an error dialog. onCreate copies the product and the network from the
 * arguments into the view model and calls validateLoadData. onCreateView launches the collector
 * for sharingData, then builds the Compose screen from listData and selectedIndex. Tile selection
 * and the share button call the view model's setSelectedIndex and onSharePressed directly. Build
 * the arguments with arguments() and pass them to newInstance.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.views

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.BundleCompat
import androidx.lifecycle.ViewModelProvider

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.sharestory.product.composables.ShareStoryForProductScreen
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.Product

import kotlinx.coroutines.launch

/**
 * Shares a product to Instagram or Facebook stories (ShareStoryForProductViewModel): the customer
 * picks a background; the view model writes the story's files and gives the intent, which opens
 * the social app.
 */
class ShareStoryForProductFragment : BaseFragment() {

    /**
     * lateinit: it is assigned in onCreate, before onCreateView and getScreenNameForAnalytics read
     * it.
     */
    lateinit var viewModel: ShareStoryForProductViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        viewModel = ViewModelProvider(this)[ShareStoryForProductViewModel::class.java]
        // Both arguments are required: a missing product makes the !! throw.
        viewModel.product = BundleCompat.getParcelable(arguments, ARG_PRODUCT, Product::class.java)!!
        // The network name must match a ShareSocialNetwork constant exactly, or valueOf throws.
        viewModel.socialNetwork = ShareSocialNetwork.valueOf(arguments.getString(ARG_SOCIAL_NETWORK)!!)
        viewModel.validateLoadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A new collector is launched every time onCreateView runs.
        launch {
            viewModel.sharingData.collect {
                when (it.status) {
                    ViewModelDataStatusEnum.LOAD_SUCCESS -> try {
                        // On LOAD_SUCCESS the data carries the intent. If no installed app can
                        // handle it, an error dialog says so.
                        startActivity(it.intent!!)
                    } catch (ex: ActivityNotFoundException) {
                        UIUtil.showErrorDialog(requireContext(), getString(R.string.dialog_title), getString(R.string.share_story_for_product_no_app))
                    }
                    // Any failure to prepare the story shows one generic error dialog.
                    ViewModelDataStatusEnum.LOAD_ERROR ->
                        UIUtil.showErrorDialog(requireContext(), getString(R.string.dialog_title), getString(R.string.share_story_for_product_error))
                    else -> {}
                }
            }
        }
        return ComposeView(requireContext()).apply {
            setContent {
                // collectAsState recomposes the screen whenever the items or the selected index
                // change.
                val items by viewModel.listData.collectAsState()
                val selectedIndex by viewModel.selectedIndex.collectAsState()
                // Method references pass selection and sharing straight to the view model.
                ShareStoryForProductScreen(items, selectedIndex, viewModel::setSelectedIndex, viewModel::onSharePressed)
            }
        }
    }

    /**
     * The analytics name is the product's title, which is available once onCreate has run.
     */
    override fun getScreenNameForAnalytics(): String = viewModel.product.title

    override fun getScreenTypeForAnalytics(): String = "share-story"

    companion object {
        private const val ARG_PRODUCT = "product"
        private const val ARG_SOCIAL_NETWORK = "socialNetwork"

        /**
         * The bundle is used as given, so it should come from arguments() so that it has the keys
         * onCreate reads.
         */
        fun newInstance(arguments: Bundle) = ShareStoryForProductFragment().apply { this.arguments = arguments }

        fun arguments(product: Product, socialNetwork: ShareSocialNetwork) = Bundle().apply {
            putParcelable(ARG_PRODUCT, product)
            // The network is stored by its constant name, the form that valueOf in onCreate reads
            // back.
            putString(ARG_SOCIAL_NETWORK, socialNetwork.name)
        }
    }
}
