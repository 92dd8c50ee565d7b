/*
 * Holds one explore row. Each secondary constructor fills only the fields of its row type, and the
 * rest keep their defaults: null data, 0 space, an empty title and an empty list.
 */
package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.CategoryListItemType

import com.brisatia.domain.Category
import com.brisatia.domain.ReferenceAction
import com.brisatia.systemservice.ProductSystemServiceGetListByFilterCriteriaData

/**
 * One row of the explore screen (CategoryAdapter): the search box, a carousel of products, a space
 * (in dp), a title (with a space above it, in dp) or the categories.
 */
class CategoryListItem(val type: CategoryListItemType) {
    /**
     * These are read-only from outside; only the constructors set them.
     */
    var productListData: ProductSystemServiceGetListByFilterCriteriaData? = null
        private set
    var refAction: ReferenceAction? = null
        private set
    var space: Int = 0
        private set
    var title: String = ""
        private set
    var categories: ArrayList<Category> = ArrayList()
        private set

    constructor(type: CategoryListItemType, productListData: ProductSystemServiceGetListByFilterCriteriaData, refAction: ReferenceAction) : this(type) {
        this.productListData = productListData
        this.refAction = refAction
    }

    constructor(type: CategoryListItemType, space: Int) : this(type) {
        this.space = space
    }

    /**
     * A title row keeps its space above in the same space field that a space row uses.
     */
    constructor(type: CategoryListItemType, title: String, spaceAbove: Int) : this(type) {
        this.title = title
        this.space = spaceAbove
    }

    constructor(type: CategoryListItemType, categories: ArrayList<Category>) : this(type) {
        // This stores the caller's list itself, so later changes to that list show in this row.
        this.categories = categories
    }
}
