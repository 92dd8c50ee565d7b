package br.com.brisatia.ubookapp.ui.start

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum

/**
 * The state of a start screen's request (login, sign-up, SMS): LOAD_START while it runs,
 * LOAD_SUCCESS once the customer is logged in, LOAD_ERROR with the message to show.
 */
data class StartScreenData(val status: ViewModelDataStatusEnum, val message: String? = null)
