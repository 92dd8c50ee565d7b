/*
 * Records a Net Promoter Score rating as a "rate-nps" event, then sets how long the "nps" entry
 * stays expired, using seconds the view model derives from the rating.
 */
package br.com.brisatia.ubookapp.ui.nps.viewmodels

import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.EventSystemService

internal fun submitNPS(rating: Int, model: NetPromotingScoreViewModel) {
    val data = hashMapOf<String, String>()
    data["token"] = CustomerHelper.getToken()
    data["rating"] = rating.toString()
    data["cluster"] = ApplicationCore.shared().customer.subscription.customerCluster
    data["plan-id"] = ApplicationCore.shared().customer.subscription.planId.toString()

    val event = EventHelper.createWithData("rate-nps", data)
    val eventId = EventRepository.insert(event)
    // The event is processed carrying the id the repository returned on insert.
    val eventFinal = EventHelper.changeId(event, eventId)

    EventSystemService.process(eventFinal)
    SharedDataHelper.setEventExpireSecondsByName("nps", model.secondsToNextOpenByRating(rating))
}
