package br.com.brisatia.ubookapp.model

/**
 * What the login page's fields hold.
 */
data class StartLogin(val username: String = "", val password: String = "")
