/*
 * Gives compose previews one AccountProfileViewModel as their parameter, built with its
 * no-argument constructor instead of through a ViewModelProvider.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel

/**
 * The view model of the account page's preview.
 */
class FakeViewModel : PreviewParameterProvider<AccountProfileViewModel> {
    override val values = sequenceOf(AccountProfileViewModel())
}
