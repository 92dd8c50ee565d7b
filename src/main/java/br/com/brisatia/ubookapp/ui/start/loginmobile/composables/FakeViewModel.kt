/*
 * Gives the page's Compose preview one freshly built SMS login view model, with empty fields and
 * on the phone step.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel

/**
 * The view model of the page's preview.
 */
class FakeViewModel : PreviewParameterProvider<StartLoginMobileViewModel> {
    override val values = sequenceOf(StartLoginMobileViewModel())
}
