/*
 * Calls StartSignUpPage with a freshly built view model and fixed inputs, so the page can be drawn
 * with no real user data behind it.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.runtime.Composable

import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel

// Renders the signup page with empty data and no-op callbacks
@Composable
fun StartSignupScreenPreview() {
    // The view model is built with a plain constructor call, so each recomposition creates a new
    // one. StartSignUp gets four empty strings and acceptance starts false. Both social-login
    // flags are true, while isTelcel and isBrisatiaKids are false.
    StartSignUpPage(
        viewModel = StartSignUpViewModel(),
        startSignUp = StartSignUp("", "", "", ""),
        acceptance = false,
        onToggleAcceptance = {},
        onClickUseTerms = {},
        onClickPrivacyPolicy = {},
        onConfirmButton = {},
        onClickFacebookLogin = {},
        onClickGoogleLogin = {},
        hasFacebookLogin = true,
        hasGoogleLogin = true,
        isTelcel = false,
        isBrisatiaKids = false,
        onClickTelcelButton = {},
        onClickAlreadyCustomerLogin = {}
    )
}
