/*
 * No-argument callback that passes the negation of isPasswordVisible's result for the shared state
 * to setPasswordVisible.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.runtime.MutableState

private class PasswordVisibilityToggle(private val passwordVisibility: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        setPasswordVisible(passwordVisibility, !isPasswordVisible(passwordVisibility))
    }
}
