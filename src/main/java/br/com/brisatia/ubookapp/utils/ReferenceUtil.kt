package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.ReferenceUtm

/**
 * Adds a reference's fields to an analytics event's parameters; a null reference adds nothing.
 */
object ReferenceUtil {
    fun appendRefUtmToParams(params: HashMap<String, Any?>, ref: ReferenceUtm?) {
        ref ?: return
        params["utm_source"] = ref.utmSource
        params["utm_medium"] = ref.utmMedium
        params["utm_campaign"] = ref.utmCampaign
        params["utm_term"] = ref.utmTerm
        params["utm_content"] = ref.utmContent
    }

    fun appendRefProductToParams(params: HashMap<String, Any?>, ref: ReferenceProduct?) {
        ref ?: return
        params["product_id"] = ref.id
        params["product_type"] = ref.type
        params["product_name"] = ref.name
        params["product_category"] = ref.categoryName
        params["product_subcategory"] = ref.subcategoryName
    }

    fun appendRefActionToParams(params: HashMap<String, Any?>, ref: ReferenceAction?) {
        ref ?: return
        params["ref_action"] = ref.refAction
        params["ref_action_name"] = ref.name
    }

    fun appendRefScreenToParams(params: HashMap<String, Any?>, ref: ReferenceScreen?) {
        ref ?: return
        params["ref_screen"] = ref.type
        params["ref_screen_name"] = ref.name
    }

    fun appendRefSearchToParams(params: HashMap<String, Any?>, ref: ReferenceSearch?) {
        ref ?: return
        params["search_term"] = ref.term
    }
}
