/*
 * Shows purchased products as themed cards with a cover image and a save-to-list button, using a
 * caller-supplied item layout and list id. Each bind asks MyProductRepository whether the product
 * is already in list listId, then picks the button icon and tint from that answer. Click handlers
 * are attached only if a listener is set at bind time, so assign the listener before items bind.
 * updateItems diffs the old contents against the new before replacing them in place. Subclasses
 * can change card heights and theming through the open getters and setupTheme.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.callback.ProductDiffCallback
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.util.Logger

open class PurchaseHistoryListAdapter(private val context: Context,
                                      private val productList: ArrayList<Product>?,
                                      private val layoutForItem: Int,
                                      private val listId: Long) : RecyclerView.Adapter<PurchaseHistoryListAdapter.ViewHolder>() {

    interface PurchaseHistoryListListener {
        fun onItemClick(view: View, product: Product)
        fun onAddToMyProductListClick(view: View, product: Product)
    }

    /**
     * Read again at click time, but only holders bound while it was non-null have click handlers
     * attached.
     */
    var listener: PurchaseHistoryListListener? = null
        set(value) {
            field = value
        }

    protected val productInMyProductListCheckedIconRes = R.drawable.ic_product_on_purchase_history
    protected val productInMyProductListUncheckedIconRes = R.drawable.ic_product_off_purchase_history
    /**
     * Read once, when the adapter is built.
     */
    protected val currentTheme: BaseTheme = Application.instance.appData.currentTheme

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(this.layoutForItem, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemId(position: Int): Long {
        // Falls back to 0 when the list is null.
        return productList?.get(position)?.catalogId ?: 0L
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = productList?.get(position) ?: return

        // This is a repository lookup on every bind. Its result drives both the icon and its tint.
        val hasMyProduct = MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)
        val productUrl = AppUtil.getProductUrl(product)

        // Nothing here sets the button back to VISIBLE.
        if (!EnvironmentUtil.hasAddToFavorite()) {
            // Se a funcionalidade de listas está desabilitada esconder o botão de salvar nas listas
            holder.btAddToMyProductList?.visibility = View.GONE
        }

        if (hasMyProduct) {
            holder.btAddToMyProductList?.setImageResource(productInMyProductListCheckedIconRes)
        } else {
            holder.btAddToMyProductList?.setImageResource(productInMyProductListUncheckedIconRes)
        }

        // The clicked position is read when the click happens, not captured from the bound
        // position, so an item moved after binding still reports its current product. NO_POSITION
        // means the item was removed or a layout is pending, so the click is ignored.
        if (listener != null) {
            holder.cvProduct?.setOnClickListener {
                val clickedPosition = holder.absoluteAdapterPosition
                if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onItemClick(holder.itemView, productList[clickedPosition])
            }
            holder.btAddToMyProductList?.setOnClickListener {
                val clickedPosition = holder.absoluteAdapterPosition
                if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onAddToMyProductListClick(it, productList[clickedPosition])
            }
        }

        // Setando esta view como importante para acessibilidade
        holder.itemView.contentDescription = product.title

        // Ajustando a altura do card e tamanho do radius do corner de acordo
        // com o tipo de produto
        holder.cvProduct?.let {
            // Podcasts get a shorter card and their own corner radius. getDimension gives a float
            // pixel size, which is cut to an int for the layout height.
            var imageRoundedCorner = 0
            if (ProductHelper.isPodcastType(product)) {
                it.layoutParams.height = holder.itemView.resources.getDimension(getProductHeightForPodcast()).toInt()
                imageRoundedCorner = holder.itemView.resources
                        .getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner_for_podcast)
            } else {
                it.layoutParams.height = holder.itemView.resources.getDimension(getProductHeight()).toInt()
                imageRoundedCorner = holder.itemView.resources
                        .getDimensionPixelOffset(R.dimen.product_cover_image_rounded_corner)
            }

            // The image loads asynchronously into the recycled ImageView. The grey-tinted
            // placeholder shows while loading, and the untinted drawable shows on error.
            holder.ivProduct?.let { ivProduct ->
                Coil.imageLoader(ivProduct.context).enqueue(ImageRequest.Builder(ivProduct.context)
                        .data(productUrl)
                        .target(ivProduct)
                        .placeholder(UIUtil.drawableColorChange(R.drawable.ic_product_placeholder,
                                R.color.grey_800))
                        .error(R.drawable.ic_product_placeholder)
                        .transformations(RoundedCornersTransformation(imageRoundedCorner.toFloat()))
                        .build())
            }
        }

        // Pintar as views com a cor do tema
        setupTheme(holder, hasMyProduct)
    }

    protected open fun getProductHeightForPodcast(): Int {
        return R.dimen.dp_210
    }

    protected open fun getProductHeight(): Int {
        // Returns 280dp when the add-to-favourite feature is on and 250dp when it is off.
        return if (EnvironmentUtil.hasAddToFavorite()) R.dimen.dp_280 else R.dimen.dp_250
    }

    override fun getItemCount() = productList?.size ?: 0

    /**
     * Does nothing when the adapter was built with a null list.
     */
    fun updateItems(newItems: ArrayList<Product>) {
        Logger.d("[MyProductsListViewAdapter : updateItems] Atualizando a lista de produtos...")

        if (productList == null) {
            return
        }

        // The diff needs the old contents intact, so it runs before clear. Which products count as
        // the same is decided by ProductDiffCallback.
        val result = DiffUtil.calculateDiff(ProductDiffCallback(productList, newItems))
        result.dispatchUpdatesTo(this)

        // The list is refilled in place instead of replaced, because productList is a val shared
        // with the rest of the adapter.
        productList.clear()
        productList.addAll(newItems)

        Logger.d("[MyProductsListViewAdapter : updateItems] Lista atualizada")
    }

    protected open fun setupTheme(holder: ViewHolder, hasMyProduct: Boolean) {
        val buttonNormalColor = currentTheme.myProductsItemButtonColor
        val buttonCheckdColor = currentTheme.myProductsItemCheckedButtonColor

        holder.cvProduct?.setCardBackgroundColor(Kite.color.get(currentTheme.myProductsItemBackgroundColor))

        // SRC_ATOP keeps the icon's shape and alpha but paints it with the theme colour. The
        // checked colour is used when the product is already in the list.
        holder.btAddToMyProductList?.drawable?.setColorFilter(PorterDuffColorFilter(Kite.color.get(
                if (hasMyProduct) buttonCheckdColor else buttonNormalColor), PorterDuff.Mode.SRC_ATOP))
    }

    /**
     * Atualiza a view do produto com o catalogId informado quando o estado do download dele muda.
     */
    fun notifyDownloadStateChange(catalogId: Long) {
        if (productList == null) {
            return
        }

        // A linear scan that refreshes only the first product with this catalogId.
        for (p in productList) {
            // Se o catalogoid é igual ao que está sendo baixado,
            // então pegamos a posição dele na arraylist e atualizamos a view
            if (p.catalogId == catalogId) {
                // Pegando a posição do item para saber qual item da view
                // que deverá ser atualizada
                val position = productList.indexOf(p)
                if (position > -1) {
                    notifyItemChanged(position)
                }

                break
            }
        }
    }

    /**
     * Every lookup is nullable and used with ?., so an item layout that lacks one of these ids
     * just skips that part.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Imagem do produto
         */
        var ivProduct: ImageView? = null

        /**
         * Bookmark / Botão para salvar o produto
         */
        var btAddToMyProductList: AppCompatImageButton? = null

        /**
         * Container view do produto
         */
        var cvProduct: CardView? = null

        init {
            ivProduct = itemView.findViewById(R.id.ivProduct)
            btAddToMyProductList = itemView.findViewById(R.id.btAddToMyProductList)
            cvProduct = itemView.findViewById(R.id.cvProduct)
        }
    }
}
