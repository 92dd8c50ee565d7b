package br.com.brisatia.ubookapp.ui.radio.details.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import com.brisatia.domain.Response

/**
 * The state of RadioCategoryDetailsViewModel's load, with the server's answer on an error.
 */
data class RadioCategoryDetailsData(val status: ViewModelDataStatusEnum?, val response: Response? = null)
