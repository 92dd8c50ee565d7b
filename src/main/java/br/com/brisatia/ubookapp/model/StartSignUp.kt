package br.com.brisatia.ubookapp.model

/**
 * What the sign-up page's fields hold.
 */
data class StartSignUp(
    val nickname: String = "",
    val username: String = "",
    val password: String = "",
    val passwordConfirm: String = ""
)
