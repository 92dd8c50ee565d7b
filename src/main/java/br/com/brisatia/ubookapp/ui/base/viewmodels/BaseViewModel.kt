/*
 * Gives view models a main-thread coroutine scope tied to their lifetime, and a load-state gate
 * that subclasses drive through setRemoteDataLoadState.
 */
package br.com.brisatia.ubookapp.ui.base.viewmodels

import androidx.lifecycle.ViewModel
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * Base of the screens' view models: a coroutine scope on the main thread that ends with the view
 * model, and the same load gate as the fragments (validateLoadData → onLoadNewData).
 */
open class BaseViewModel : ViewModel(), CoroutineScope {

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope.
     */
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var remoteDataLoadState = LoadStateEnum.NOT_LOADED

    fun setRemoteDataLoadState(state: LoadStateEnum) {
        remoteDataLoadState = state
    }

    fun getRemoteDataLoadState(): LoadStateEnum = remoteDataLoadState

    open fun needLoadNewData(): Boolean = remoteDataLoadState == LoadStateEnum.NOT_LOADED

    open fun canReloadData(): Boolean = remoteDataLoadState != LoadStateEnum.LOADING

    open fun onLoadNewData() {
    }

    /**
     * The state moves only through setRemoteDataLoadState. onLoadNewData here changes nothing, so
     * each call runs it again until a subclass sets a state other than NOT_LOADED.
     */
    fun validateLoadData() {
        if (needLoadNewData()) onLoadNewData()
    }

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }
}
