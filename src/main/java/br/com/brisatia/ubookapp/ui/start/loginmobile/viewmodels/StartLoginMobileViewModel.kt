/*
 * Drives SMS login. The field flows hold what is typed. loginWithSmsStart must succeed, which
 * switches isStep1 off, before loginWithSmsValidate has a code to check. Both steps publish their
 * request state to loginData for StartScreenHost. Both steps build the phone from the current
 * fields, so editing those fields between the steps changes the number sent.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.ui.start.StartScreenData
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.utils.ResponseUtils
import com.brisatia.systemservice.CustomerSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * SMS login in two steps: the phone (area code and number) asks the server for a code by SMS,
 * then the code typed logs the customer in.
 */
class StartLoginMobileViewModel : BaseViewModel() {

    /**
     * Area code, number and code are stored as typed; they are trimmed only when used.
     */
    val loginPhoneDDD = MutableStateFlow("")
    val loginPhoneNumber = MutableStateFlow("")
    val activationCode = MutableStateFlow("")

    /**
     * True while the phone is asked for; false once the code was sent.
     */
    val isStep1 = MutableStateFlow(true)

    val loginData = MutableStateFlow<StartScreenData?>(null)

    /**
     * Rebuilt on each read from the trimmed fields. For example, area "11" and number "912345678"
     * give "5511912345678".
     */
    private val phone get() = COUNTRY_CODE + loginPhoneDDD.value.trim() + loginPhoneNumber.value.trim()

    fun loginWithSmsStart() {
        // After trimming, the area code must be exactly 2 characters and the number at least 8.
        // Only lengths are checked.
        if (loginPhoneDDD.value.trim().length != 2 || loginPhoneNumber.value.trim().length < 8) {
            loginData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.login_mobile_validation_phone))
            return
        }
        loginData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_START)
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.loginWithSmsStart(phone, COUNTRY_CODE, StartLoginViewModel.PLATFORM)
            if (data.response.success) {
                // DEFAULT replaces LOAD_START, and StartScreenHost ignores it, so moving to the
                // code step shows no dialog.
                isStep1.value = false
                loginData.value = StartScreenData(ViewModelDataStatusEnum.DEFAULT)
            } else {
                loginData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_ERROR, ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN))
            }
        }
    }

    fun loginWithSmsValidate() {
        // A blank code fails here; any other code is trimmed and sent with the same phone built
        // for the start step.
        if (activationCode.value.isBlank()) {
            loginData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.login_mobile_validation_code))
            return
        }
        loginData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_START)
        launch(Dispatchers.IO) {
            val data = CustomerSystemService.loginWithSmsValidate(phone, COUNTRY_CODE, activationCode.value.trim(), StartLoginViewModel.PLATFORM)
            // As with the e-mail login, success needs both a successful response and a customer.
            loginData.value = if (data.response.success && data.customer != null)
                StartScreenData(ViewModelDataStatusEnum.LOAD_SUCCESS)
            else
                StartScreenData(ViewModelDataStatusEnum.LOAD_ERROR, ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN))
        }
    }

    /**
     * Back to the phone step.
     */
    fun cancel() {
        // The phone fields are kept, so the phone step shows them still filled; loginData is left
        // unchanged.
        activationCode.value = ""
        isStep1.value = true
    }

    companion object {
        /**
         * Used twice: as the prefix of the phone and as the separate country code argument.
         */
        const val COUNTRY_CODE = "55"
    }
}
