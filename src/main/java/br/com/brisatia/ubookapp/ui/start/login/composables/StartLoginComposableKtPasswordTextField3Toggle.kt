/*
 * Flips a shared Boolean MutableState each time it is called, so a password field can switch
 * between hidden and visible text.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.runtime.MutableState

private class StartLoginComposableKtPasswordTextField3Toggle constructor(
    private val passwordVisibility: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        passwordVisibility.value = !passwordVisibility.value
    }
}
