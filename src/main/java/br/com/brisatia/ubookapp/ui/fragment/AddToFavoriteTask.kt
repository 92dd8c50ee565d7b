/*
 * Records an add-to-list analytics event for the product, adds its catalog id to the player
 * fragment's list with the customer token, then hands the returned data to the fragment on the
 * main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.AppEvents

import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addToFavoriteTask(product: Product, fragment: PlayerFragment) {
    AppEvents.onAddToList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName))
    val data = MyProductSystemService.add(product.catalogId, fragment.listId, CustomerHelper.getToken())

    // The fragment update runs on the Android main thread whatever dispatcher the caller used for
    // the service call.
    withContext(Dispatchers.Main) {
        fragment.addToFavoriteUpdate(data)
    }
}
