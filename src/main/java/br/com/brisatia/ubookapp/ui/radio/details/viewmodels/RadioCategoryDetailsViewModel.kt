/*
 * Loads the channels of one radio category off the main thread and publishes the result through
 * StateFlows for the screen to observe. onLoadNewData first marks the load as started. It then
 * fetches by categoryId on IO and switches to Main to publish the lists, the status and the remote
 * load state. openPlayer starts playback of the channel at a position and, once playback succeeds,
 * opens the player with the whole channel list.
 */
package br.com.brisatia.ubookapp.ui.radio.details.viewmodels

import android.content.Context
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.Product
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.RadioSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RadioCategoryDetailsViewModel : BaseViewModel() {
    /**
     * This must be set before onLoadNewData, because the request reads it when it runs; the
     * default is 0.
     */
    var categoryId: Long = 0

    var refScreen: ReferenceScreen? = null
        private set

    /**
     * Created on first access with an empty list, so observers get an empty value before any load
     * finishes.
     */
    val channelList: MutableStateFlow<ArrayList<RadioChannel>> by lazy {
        MutableStateFlow(arrayListOf())
    }
    val productList: MutableStateFlow<ArrayList<Product>> by lazy {
        MutableStateFlow(arrayListOf())
    }

    /**
     * Holds the load status and, on error, the service response; it starts with a null status.
     */
    val data: MutableStateFlow<RadioCategoryDetailsData> by lazy {
        MutableStateFlow(RadioCategoryDetailsData(null))
    }

    /**
     * Reports that new data is needed in every case.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        data.apply {
            // This is set before the coroutine starts, so observers see LOAD_START before any
            // result.
            value = RadioCategoryDetailsData(ViewModelDataStatusEnum.LOAD_START)
        }
        launch(Dispatchers.IO) {
            val response = RadioSystemService.getChannelsByCategory(categoryId)
            // On a failed response data is set to LOAD_ERROR and the remote state stays NOT_LOADED.
            if (response.response.success) {
                // CHANGE THREAD TO MAIN
                withContext(Dispatchers.Main) {
                    // A successful response with a null or empty channel list is treated like a
                    // failure, and the products are not published.
                    if (response.channels.isNullOrEmpty()) {
                        data.value = RadioCategoryDetailsData(
                            ViewModelDataStatusEnum.LOAD_ERROR, response.response
                        )
                        setRemoteDataLoadState(LoadStateEnum.NOT_LOADED)
                    }
                    else {
                        // Both lists are published before the status, so an observer reacting to
                        // LOAD_SUCCESS reads filled lists.
                        channelList.value = response.channels
                        productList.value = response.products
                        data.value = RadioCategoryDetailsData(ViewModelDataStatusEnum.LOAD_SUCCESS)
                        setRemoteDataLoadState(LoadStateEnum.LOADED)
                    }
                }
            }
            else {
                withContext(Dispatchers.Main) {
                    data.value = RadioCategoryDetailsData(
                        ViewModelDataStatusEnum.LOAD_ERROR, response.response
                    )
                    setRemoteDataLoadState(LoadStateEnum.NOT_LOADED)
                }
            }
        }
    }

    fun openPlayer(context: Context, position: Int) {
        // The flow's value type is non-null, so this block always runs; position must be a valid
        // index in the list, or an IndexOutOfBoundsException is thrown.
        channelList.value?.let {
            PlayerSystemService.listenRadio(
                context, it[position], true,
                object : PlayerSystemServiceListenForRadioListener {
                    override fun onListenRadioSuccess() {
                        // opens the radio player on the chosen channel of the list
                        AppUtil.goToRadioPlayerActivity(context, it, position)
                    }
                }
            )
        }
    }

}
