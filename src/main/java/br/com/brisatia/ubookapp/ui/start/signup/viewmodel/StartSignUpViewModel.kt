/*
 * Holds the sign-up form and the acceptance toggle. signUp validates them, then on the IO
 * dispatcher creates the account and logs in with the same credentials. It publishes LOAD_START,
 * LOAD_SUCCESS or LOAD_ERROR to signUpData for StartScreenHost. If the account is created but the
 * login fails, the result is still LOAD_ERROR, carrying the login's message.
 */
package br.com.brisatia.ubookapp.ui.start.signup.viewmodel

import android.util.Patterns
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.ui.start.StartScreenData
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.utils.ResponseUtils
import com.brisatia.systemservice.CustomerSystemService
import com.cioccarellia.kite.Kite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class StartSignUpViewModel : BaseViewModel() {

    /**
     * Never null, unlike the login form, so the update methods copy it directly.
     */
    val startSignUp = MutableStateFlow(StartSignUp())

    /**
     * The terms and privacy policy accepted.
     */
    val acceptance = MutableStateFlow(false)

    val signUpData = MutableStateFlow<StartScreenData?>(null)

    fun signUpNicknameUpdate(nickname: String) {
        startSignUp.value = startSignUp.value.copy(nickname = nickname)
    }

    fun signUpUsernameUpdate(username: String) {
        startSignUp.value = startSignUp.value.copy(username = username)
    }

    fun signUpPasswordUpdate(password: String) {
        startSignUp.value = startSignUp.value.copy(password = password)
    }

    fun signUpPasswordConfirmUpdate(passwordConfirm: String) {
        startSignUp.value = startSignUp.value.copy(passwordConfirm = passwordConfirm)
    }

    fun toggleAcceptance() {
        // Inverts the current value, so two calls bring it back to where it started.
        acceptance.value = !acceptance.value
    }

    /**
     * Checks the fields, creates the customer on the server, then logs it in.
     */
    fun signUp() {
        // The form is read once, so typing after this point does not change a request already
        // started.
        val signUp = startSignUp.value
        val email = signUp.username.trim()
        // Checks run in order and only the first failure is reported. An empty e-mail gets the
        // invalid-email message, since there is no separate empty check. A 5-character password
        // fails the length check before the confirmation is compared. Passwords are not trimmed,
        // so spaces count.
        val invalid = when {
            signUp.nickname.isBlank() -> R.string.signup_validation_nickname_empty
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> R.string.login_validation_email_invalid
            signUp.password.length < PASSWORD_MIN_LENGTH -> R.string.signup_validation_password_short
            signUp.password != signUp.passwordConfirm -> R.string.signup_validation_password_confirm
            !acceptance.value -> R.string.signup_validation_acceptance
            else -> null
        }
        if (invalid != null) {
            signUpData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(invalid))
            return
        }

        signUpData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_START)
        launch(Dispatchers.IO) {
            // The e-mail is sent trimmed, exactly as checked. The nickname is trimmed only here; a
            // nickname of spaces was already rejected as blank.
            val created = CustomerSystemService.signup(signUp.nickname.trim(), email, signUp.password, LANGUAGE, "", false)
            if (!created.response.success) {
                // No ResponseSourceEnum is passed here, unlike the login errors.
                signUpData.value = StartScreenData(ViewModelDataStatusEnum.LOAD_ERROR, ResponseUtils.getResponseMessage(created.response))
                return@launch
            }
            // Success needs this login to return a customer, not just the account creation to
            // succeed.
            val login = CustomerSystemService.login(email, signUp.password, StartLoginViewModel.PLATFORM)
            signUpData.value = if (login.response.success && login.customer != null)
                StartScreenData(ViewModelDataStatusEnum.LOAD_SUCCESS)
            else
                StartScreenData(ViewModelDataStatusEnum.LOAD_ERROR, ResponseUtils.getResponseMessage(login.response, ResponseSourceEnum.LOGIN))
        }
    }

    companion object {
        /**
         * A 6-character password passes and a 5-character one fails.
         */
        private const val PASSWORD_MIN_LENGTH = 6
        /**
         * Language code sent with every sign-up.
         */
        private const val LANGUAGE = "pt"
    }
}
