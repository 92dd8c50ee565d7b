/*
 * Turns a start screen's request state into navigation. follow collects the view model's flow
 * inside the fragment's coroutine scope and acts only on errors and success. LOAD_START, DEFAULT
 * and the initial null fall through with no effect.
 */
package br.com.brisatia.ubookapp.ui.start

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * What the start screens (login, sign-up, SMS login) do with their request's state: an error is
 * shown in a dialog; a logged-in customer goes to the main navigation, and the start screens close.
 */
object StartScreenHost {

    fun follow(fragment: BaseFragment, data: StateFlow<StartScreenData?>) {
        fragment.launch {
            data.collect { state ->
                val activity = fragment.activity ?: return@collect
                when (state?.status) {
                    ViewModelDataStatusEnum.LOAD_ERROR ->
                        UIUtil.showErrorDialog(activity, activity.getString(R.string.error_title), state.message ?: "")
                    ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                        activity.startActivity(MainNavigationActivity.newIntent(activity))
                        // Closes this activity and the ones below it in the task with the same
                        // affinity, so Back from the main navigation does not return to the start
                        // screens.
                        activity.finishAffinity()
                    }
                    else -> {}
                }
            }
        }
    }
}
