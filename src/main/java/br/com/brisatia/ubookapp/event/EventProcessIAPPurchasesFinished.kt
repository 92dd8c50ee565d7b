/*
 * Carries the result of processing store purchases back to the request with the matching tag.
 */
package br.com.brisatia.ubookapp.event

/**
 * The store's purchases were processed (ProcessIABPurchasesBackgroundService): how many, whether
 * one belongs to another customer (its e-mail), for the request that carries this tag.
 */
class EventProcessIAPPurchasesFinished(
    val tag: String?,
    val purchasesCount: Int,
    val addedToOtherCustomer: Boolean,
    val email: String,
) {
    /**
     * Two null tags count as equal.
     */
    fun tagIsEqual(tag: String?): Boolean = this.tag == tag
}
