/*
 * Records the reader's progress as two events stored through EventRepository. The "elapsed" event
 * holds the catalog id, progress and current locator position. The "consumption" event describes
 * the read span with start, end and total size, plus the current resource href and a preview flag.
 * Both events carry the customer token, and each takes its own timestamps.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.domain.Event
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.EventRepository
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.UUID

internal fun ReaderReadium2Fragment.savePlayInfo() {
   val elapsedAttributes = HashMap<String, String>()

   elapsedAttributes["catalog-id"] = product.catalogId.toString()
   // The elapsed event stamps event-at in seconds, while the consumption event below uses
   // milliseconds.
   elapsedAttributes["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
   elapsedAttributes["progress"] = currentProgress.toString()
   elapsedAttributes["token"] = CustomerHelper.getToken()
   elapsedAttributes["source"] = "android"
   // The position is read from the navigator's current locator at call time, not from the saved
   // consumption start and end positions.
   elapsedAttributes["position"] = navigator.currentLocator.value.locations.position.toString()

   val elapsedEvent = Event(0L,
         "elapsed",
         elapsedAttributes,
         false,
         DateTime.getCurrentDateTime())

   EventRepository.insert(elapsedEvent)

   val consumptionAttributes = HashMap<String, String>()

   consumptionAttributes.put("token", CustomerHelper.getToken())
   consumptionAttributes.put("active-subscription-id", CustomerHelper.getSubscriptionId().toString())
   consumptionAttributes.put("content-consumption-source-id", contentConsumptionSourceId().toInt().toString())
   consumptionAttributes.put("source-id", product.catalogId.toString())
   consumptionAttributes.put("source-chapter-id", "0") // 0
   // A fresh random UUID on each call gives every consumption event its own unique-id, even when
   // two saves cover the same span.
   consumptionAttributes.put("unique-id", UUID.randomUUID().toString())
   consumptionAttributes.put("event-at", DateTime.getCurrentTimestampInMillisecondsAsString())
   consumptionAttributes.put("start-position", consumptionStartPosition.toString())
   consumptionAttributes.put("end-position", consumptionEndPosition.toString())
   consumptionAttributes.put("total-size", consumptionTotalSize.toString())
   consumptionAttributes.put("chapter-file", currentHREF) // NOME ARQUIVO
   consumptionAttributes.put("chapter-revision", "0")

   // is-preview is always written, as "yes" or "no" depending on previewMode.
   if(previewMode) {
      consumptionAttributes.put("is-preview", "yes")
   }
   else {
      consumptionAttributes.put("is-preview", "no")
   }

   EventRepository.insert(Event(0L,
         "consumption",
         consumptionAttributes,
         false,
         DateTime.getCurrentDateTime()))

   Logger.i("[ReaderReadium2Fragment : savePlayInfo] Play info adicionado com sucesso")
   Logger.d("[ReaderReadium2Fragment : savePlayInfo] Elapsed: " + elapsedEvent.toString())
   Logger.d("[ReaderReadium2Fragment : savePlayInfo] Consumption: " + consumptionAttributes.toString())
}
