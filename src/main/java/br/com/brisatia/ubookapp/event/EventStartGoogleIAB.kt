package br.com.brisatia.ubookapp.event

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * Asks whoever runs the store's purchase flow to buy the plan with this code.
 */
class EventStartGoogleIAB(
    val code: String,
    val refAction: ReferenceAction?,
    val refScreen: ReferenceScreen?
)
