/*
 * Each row's view type is the ordinal of its CategoryListItemType, and that number is mapped back
 * to inflate the matching holder. The carousel and category holders build a new inner adapter on
 * every bind and forward clicks to the single listener together with a ReferenceAction. The search
 * holder has no bind and reacts only to the keyboard's search action. Space and title offsets are
 * given in dp and converted to pixels when bound.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.CategoryListItemType
import br.com.brisatia.ubookapp.model.CategoryListItem
import br.com.brisatia.ubookapp.ui.viewholder.CategoryTitleViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.SpaceViewHolder
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.Category
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction

/**
 * The rows of the explore screen, by their CategoryListItemType: the search box (a query goes to
 * the search tab), a carousel of products, a space, a title and the categories (two columns).
 */
class CategoryAdapter(private val context: Context, private val listData: ArrayList<CategoryListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read when a click happens, so setting it after binding still takes effect. While it is null,
     * product and category clicks are dropped.
     */
    private var listener: CategoryAdapterListener? = null

    interface CategoryAdapterListener {
        fun onCategoryItemClick(category: Category, refAction: ReferenceAction?)
        fun onProductItemClick(product: Product, refAction: ReferenceAction?)
    }

    fun setListener(listener: CategoryAdapterListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = listData.size

    /**
     * Uses the enum's ordinal, which onCreateViewHolder turns back into an entry with
     * entries[viewType], so both directions stay consistent even if the enum is reordered.
     */
    override fun getItemViewType(position: Int): Int = listData[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // This when is exhaustive over the enum with no else, so adding a CategoryListItemType
        // without a branch here fails to compile.
        return when (CategoryListItemType.entries[viewType]) {
            CategoryListItemType.SEARCH -> SearchViewHolder(inflater.inflate(R.layout.list_item_category_search, parent, false))
            CategoryListItemType.CAROUSEL -> CarouselViewHolder(inflater.inflate(R.layout.list_item_product_carousel, parent, false))
            CategoryListItemType.TITLE -> CategoryTitleViewHolder(inflater.inflate(R.layout.list_item_category_title, parent, false))
            CategoryListItemType.CATEGORIES -> CategoriesViewHolder(inflater.inflate(R.layout.list_item_categories, parent, false))
            CategoryListItemType.SPACE -> SpaceViewHolder(inflater.inflate(R.layout.list_item_space, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = listData[position]
        // SearchViewHolder has no branch because it shows no item data and keeps the listener it
        // set in init.
        when (holder) {
            is CarouselViewHolder -> holder.bind(item)
            is CategoriesViewHolder -> holder.bind(item.categories)
            is SpaceViewHolder -> holder.setSpace(UIUtil.convertDpToPixel(context, item.space.toFloat()).toInt())
            is CategoryTitleViewHolder -> {
                holder.setTitle(item.title)
                // item.space, converted to pixels and truncated by toInt(), becomes the title's
                // top padding. The left, right and bottom paddings keep their current values.
                holder.itemView.setPadding(holder.itemView.paddingLeft, UIUtil.convertDpToPixel(context, item.space.toFloat()).toInt(),
                    holder.itemView.paddingRight, holder.itemView.paddingBottom)
            }
        }
    }

    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val edQuery: EditText = itemView.findViewById(R.id.edQuery)

        init {
            edQuery.setOnEditorActionListener { textView: TextView, actionId: Int, _: KeyEvent? ->
                val query = textView.text.toString().trim()
                // Returning false for any other action, or for a blank query, leaves the event
                // unconsumed. For example, "  abc " is searched as "abc", while "   " is ignored.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || query.isEmpty()) return@setOnEditorActionListener false
                AppUtil.goToSearchNavigationItem(query)
                true
            }
        }
    }

    inner class CarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)
        private val rvProducts: RecyclerView = itemView.findViewById(R.id.rvProducts)

        init {
            rvProducts.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }

        fun bind(item: CategoryListItem) {
            // The title is always the fixed popular-title string, never the item's own title.
            tvTitle?.text = context.getString(R.string.explore_popular_title)
            // A missing product list shows an empty carousel. The template is fixed to "default"
            // and media-type icons are off.
            val adapter = ProductCarouselAdapter(context, item.productListData?.list ?: ArrayList(), "default", false)
            adapter.listener = object : ProductCarouselAdapter.ProductCarouselListener {
                override fun onItemClick(view: View?, product: Product) {
                    // Only item taps are forwarded, with the item's own refAction. Download,
                    // delete, cancel and add-to-list callbacks do nothing in this carousel.
                    listener?.onProductItemClick(product, item.refAction)
                }

                override fun onDownloadClick(view: View?, product: Product, listId: Long) {}

                override fun onDeleteClick(view: View?, product: Product) {}

                override fun onCancelClick(view: View?, product: Product, listId: Long) {}

                override fun onAddToMyProductListClick(view: View?, product: Product, listId: Long) {}
            }
            rvProducts.adapter = adapter
        }
    }

    inner class CategoriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rvCategories: RecyclerView = itemView.findViewById(R.id.rvCategories)

        init {
            rvCategories.layoutManager = GridLayoutManager(context, CATEGORY_COLUMNS)
        }

        fun bind(categories: ArrayList<Category>) {
            // An anonymous adapter over this item's list, rebuilt on every bind. It has a single
            // view type, and its holders carry no fields beyond the inflated view.
            rvCategories.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount(): Int = categories.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                    object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_category, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    // The category layout's root must be a TextView, otherwise the cast below
                    // throws ClassCastException.
                    val category = categories[position]
                    (holder.itemView as TextView).text = category.name
                    holder.itemView.setOnClickListener {
                        // The ReferenceAction is built at click time from the tag "category" and
                        // the category name, or an empty string when the name is null.
                        listener?.onCategoryItemClick(category, ReferenceAction("category", category.name ?: ""))
                    }
                }
            }
        }
    }

    companion object {
        private const val CATEGORY_COLUMNS = 2
    }
}
