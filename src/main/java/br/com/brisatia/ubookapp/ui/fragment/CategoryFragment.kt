/*
 * Opens the product list of a single category. The fragment is a ProductListFragment, so it reads
 * the same arguments and loads through ProductSystemService.getListByCategory.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum

import com.brisatia.domain.Category
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * The products of one category, opened from the explore screen's categories.
 */
class CategoryFragment : ProductListFragment() {

    companion object {
        fun newInstance(category: Category): CategoryFragment = CategoryFragment().apply {
            // The arguments bundle is taken from a throwaway ProductListFragment so that the keys
            // match the inherited onGetArguments. refSearch and refActionMore are null, so a tap
            // uses the "category" reference action.
            arguments = ProductListFragment.newInstance(
                null, ProductListTypeEnum.CATEGORY, ProductListStyleEnum.LIST,
                ReferenceAction("category", category.name ?: ""), ReferenceScreen("explore", "Explorar"), null,
                id = category.id, title = category.name
            ).arguments
        }
    }
}
