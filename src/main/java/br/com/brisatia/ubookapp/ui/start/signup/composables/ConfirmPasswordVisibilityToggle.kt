/*
 * Works as a no-argument callback that passes the negation of isConfirmPasswordVisible's result
 * for the shared state to setConfirmPasswordVisible.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.runtime.MutableState

private class ConfirmPasswordVisibilityToggle(
    private val passwordVisibility: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setConfirmPasswordVisible(
            passwordVisibility,
            !isConfirmPasswordVisible(passwordVisibility)
        )
    }
}
