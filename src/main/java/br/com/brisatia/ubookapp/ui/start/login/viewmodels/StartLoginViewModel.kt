/*
 * Holds the login form and the state of its request. The update methods replace the form with
 * copies as the user types. login validates the form, publishes LOAD_START, and then calls the
 * server on the IO dispatcher. It ends with LOAD_SUCCESS or LOAD_ERROR in loginData, which
 * StartScreenHost follows.
 */
package br.com.brisatia.ubookapp.ui.start.login.viewmodels

import android.util.Patterns
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.StartLogin
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.ui.start.StartScreenData
import br.com.brisatia.ubookapp.utils.ResponseUtils
import com.brisatia.systemservice.CustomerSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class StartLoginViewModel : BaseViewModel() {

    /**
     * The e-mail and password typed on the page.
     */
    val startLogin = MutableStateFlow<StartLogin?>(StartLogin())

    /**
     * Null until the first attempt; each attempt replaces the value rather than changing it.
     */
    val loginData = MutableStateFlow<StartScreenData?>(null)

    fun loginUsernameUpdate(username: String) {
        // A null form counts as an empty StartLogin, so an update always leaves a non-null form.
        startLogin.value = (startLogin.value ?: StartLogin()).copy(username = username)
    }

    fun loginPasswordUpdate(password: String) {
        startLogin.value = (startLogin.value ?: StartLogin()).copy(password = password)
    }

    /**
     * Checks the fields, then logs in on the server; the core stores the customer it answers with.
     */
    fun login() {
        val login = startLogin.value ?: StartLogin()
        val username = login.username.trim()
        // Checks run in order and only the first failure is reported. For example, " a@b " trims
        // to "a@b", which lacks a dotted domain, so the invalid-email message shows even if the
        // password is also empty. The password is not trimmed, so spaces count as characters.
        val invalid = when {
            username.isEmpty() -> R.string.login_validation_email_empty
            !Patterns.EMAIL_ADDRESS.matcher(username).matches() -> R.string.login_validation_email_invalid
            login.password.isEmpty() -> R.string.login_validation_password_empty
            else -> null
        }
        if (invalid != null) {
            loginData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(invalid))
            return
        }

        loginData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_START)
        launch(Dispatchers.IO) {
            // The trimmed e-mail is sent, and the password is sent exactly as typed.
            val data = CustomerSystemService.login(username, login.password, PLATFORM)
            // Success needs both a successful response and a customer; a successful response
            // without a customer still ends as LOAD_ERROR.
            loginData.value = if (data.response.success && data.customer != null)
                StartScreenData(ViewModelDataStatusEnum.LOAD_SUCCESS)
            else
                StartScreenData(ViewModelDataStatusEnum.LOAD_ERROR, ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN))
        }
    }

    companion object {
        /**
         * Sent as the platform with every login; the SMS login and sign-up view models reuse it.
         */
        const val PLATFORM = "android"
    }
}
