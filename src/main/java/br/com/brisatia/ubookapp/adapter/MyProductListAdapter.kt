/*
 * Renders a user's products as a grid of cover cards in a RecyclerView. Each bind looks up the
 * product's download-queue entry, and its state decides which download, stop, delete and progress
 * views are shown and which callback the download button fires. Click handlers go to a
 * MyProductListListener and are attached only if one is set at bind time; each handler finds its
 * product from the holder's current position when clicked. Cover width and margins are derived
 * from the screen width, with four covers per row on tablets and two on phones, and the cover is
 * loaded with Coil before setupTheme tints the card and buttons. updateItems mutates the
 * constructor's list in place, and notifyDownloadStateChange asks for one item to be rebound.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.callback.MyProductDiffCallback
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger

import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * Adapter para exibir a lista de produtos do usuário
 */
open class MyProductListAdapter(
    private val context: Context,
    private val myProductList: ArrayList<MyProduct>?,
    private val layoutForItem: Int,
    private val listId: Long
) : RecyclerView.Adapter<MyProductListAdapter.ViewHolder>() {

    /*   ATRIBUTOS
    ------------------------------------------------------------------------------------------------*/
    private var listener: MyProductListListener? = null

    /**
     * Espaçamento entre elementos
     */
    private var spaceInterval = 0

    /**
     * Referência ao icone de produto para marcar item como download
     */
    protected open val productDownloadUncheckedIconRes =
        R.drawable.ic_product_download_unchecked

    /**
     * Referência ao icone de produto para marcar como download
     */
    protected open val productDownloadCheckedIconRes = R.drawable.ic_product_download_checked

    /**
     * Multiplicador para dimensionamento de imagem de capa de produtos
     */
    protected open val coverImageMultiplier = 1.3

    /**
     * Multiplicador para dimensionamento de imagem de capa de produtos para podcasts
     */
    protected open val coverImageMultiplierForPodcast = 1.2

    /**
     * Tema atual
     */
    protected open val currentTheme: BaseTheme = Application.instance.appData.currentTheme


    /*   CONSTRUTOR
    ------------------------------------------------------------------------------------------------*/

    /**
     * Construtor
     */
    init {
        // The template prints the list size, or the text null when no list was supplied.
        Logger.d("$this this adapter was created${myProductList?.size} with a list of this size")
    }

    /*   MÉTODO SOBRECARREGADOS DO ADAPTER
    ------------------------------------------------------------------------------------------------*/

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates whatever layout id was given to the constructor. The ViewHolder tolerates
        // layouts that lack some of the looked-up views.
        val view = LayoutInflater.from(context).inflate(layoutForItem, parent, false)
        return ViewHolder(view)
    }

    /**
     * Uses the product's catalogId as the item id, or 0 when the adapter has no list; a position
     * outside the list throws.
     */
    override fun getItemId(position: Int): Long {
        return if (myProductList == null) 0 else myProductList!![position].catalogId
    }

    /**
     * With a null list nothing is bound and the holder keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (myProductList == null) return

        val myProduct: MyProduct = myProductList[position]
        // The queue entry is found from the catalog id, type, sub-index 0, this adapter's listId
        // and the engine; it feeds the progress value, the visibility branches and the download
        // button's click target below.
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
            myProduct.product.catalogId,
            myProduct.product.catalogType,
            0,
            listId,
            myProduct.product.engine
        )

        // percentual de sub-itens já baixados
        val downloadProgressTotal =
            ((downloadQueueItem.subItemsTotalDownloaded.toFloat() / downloadQueueItem.subItemsTotal) * 100).toInt()

        // Only the DOWNLOADED branch sets this to true; setupTheme uses it to pick the checked
        // color for the download button.
        val isDownloaded: Boolean
        // Each branch sets visibility explicitly because holders are recycled and would otherwise
        // keep the previous item's views.
        when (downloadQueueItem.state) {
            // Queued: the stop button and the indeterminate spinner show, but the determinate
            // progress bar stays hidden because nothing has been transferred yet.
            DownloadStateEnum.ON_QUEUE -> {
                run {
                    holder.btDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.btStopDownload?.visibility = View.VISIBLE
                    holder.pbProcess?.visibility = View.VISIBLE
                    holder.pbDownloadProgress?.visibility = View.GONE
                    holder.btDelete?.visibility = View.GONE

                    Logger.d("MyProductListAdapter - On Queue...")
                }
                isDownloaded = false
            }
            // Processing: the same as queued, but the determinate bar is also shown with the
            // sub-item percentage.
            DownloadStateEnum.PROCESSING -> {
                run {
                    holder.btDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.btStopDownload?.visibility = View.VISIBLE
                    holder.pbProcess?.visibility = View.VISIBLE
                    holder.pbDownloadProgress?.visibility = View.VISIBLE
                    holder.btDelete?.visibility = View.GONE

                    Logger.d("MyProductListAdapter - Processing...")
                }
                isDownloaded = false
            }
            // Downloading shows exactly the same views as processing; only the log message
            // differs.
            DownloadStateEnum.DOWNLOADING -> {
                run {
                    holder.btDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.btStopDownload?.visibility = View.VISIBLE
                    holder.pbProcess?.visibility = View.VISIBLE
                    holder.pbDownloadProgress?.visibility = View.VISIBLE
                    holder.btDelete?.visibility = View.GONE

                    Logger.d("MyProductListAdapter - Downloading...")
                }
                isDownloaded = false
            }
            // The chain still runs every step when btDownload is null, because each run is called
            // without a safe call and ignores its receiver; the checked icon marks the product as
            // downloaded.
            DownloadStateEnum.DOWNLOADED -> {
                holder.btDownload?.apply { setImageResource(productDownloadCheckedIconRes) }
                    .run { holder.btDownload?.visibility = View.VISIBLE }
                    .run { holder.btStopDownload?.visibility = View.GONE }
                    .run { holder.btCancel?.visibility = View.GONE }
                    .run { holder.pbProcess?.visibility = View.GONE }
                    .run { holder.pbDownloadProgress?.visibility = View.GONE }
                    .run { holder.btDelete?.visibility = View.VISIBLE }
                isDownloaded = true

                Logger.d("MyProductListAdapter - Downloaded")
            }
            // Not queued: series products get no download button, while other products show it
            // with the unchecked icon; delete stays available.
            DownloadStateEnum.NOT_ON_QUEUE -> {
                run {
                    holder.btDownload?.apply { setImageResource(productDownloadUncheckedIconRes) }
                    if (myProduct.product.isSerie) {
                        holder.btDownload?.visibility = View.GONE
                    } else {
                        holder.btDownload?.visibility = View.VISIBLE
                    }
                    holder.btStopDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.pbProcess?.visibility = View.GONE
                    holder.pbDownloadProgress?.visibility = View.GONE
                    holder.btDelete?.visibility = View.VISIBLE
                }
                isDownloaded = false
            }
            // Partial download: the download button offers to resume, and the determinate bar
            // stays visible to show how much is already stored.
            DownloadStateEnum.DOWNLOADED_PARTIAL -> {
                run {
                    holder.btDownload?.apply { setImageResource(productDownloadUncheckedIconRes) }
                    holder.btDownload?.visibility = View.VISIBLE
                    holder.btStopDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.pbProcess?.visibility = View.GONE
                    holder.pbDownloadProgress?.visibility = View.VISIBLE
                    holder.btDelete?.visibility = View.VISIBLE
                }
                isDownloaded = false
            }
            // Error: the item looks like a fresh one, with the unchecked download button and no
            // progress, so the user can retry.
            DownloadStateEnum.ERROR -> {
                run {
                    holder.btDownload?.apply { setImageResource(productDownloadUncheckedIconRes) }
                    holder.btDownload?.visibility = View.VISIBLE
                    holder.btStopDownload?.visibility = View.GONE
                    holder.btCancel?.visibility = View.GONE
                    holder.pbProcess?.visibility = View.GONE
                    holder.pbDownloadProgress?.visibility = View.GONE
                    holder.btDelete?.visibility = View.VISIBLE

                    Logger.d("MyProductListAdapter - Error")
                }
                isDownloaded = false
            }
            else -> {
                // Handles any other state like NOT_ON_QUEUE, hiding the download button for
                // series.
                run {
                    holder.btDownload?.apply { setImageResource(productDownloadUncheckedIconRes) }
                    if (myProduct.product.isSerie) {
                        holder.btDownload?.visibility = View.GONE
                    } else {
                        holder.btDownload?.visibility = View.VISIBLE
                    }
                    holder.btCancel?.visibility = View.GONE
                    holder.pbProcess?.visibility = View.GONE
                    holder.pbDownloadProgress?.visibility = View.GONE
                    holder.btDelete?.visibility = View.VISIBLE

                    Logger.d("MyProductListAdapter - Unknown")
                }
                isDownloaded = false
            }
        }

        // Handlers are attached only when a listener exists at bind time. A listener set later
        // takes effect only for items bound after that.
        if (listener != null) {
            // habilitando listener para eventos do item
            holder.cvMyProduct?.apply {
                // The card click reports the whole itemView, not the card, to onItemClick.
                setOnClickListener { itemAt(holder)?.let { listener?.onItemClick(holder.itemView, it) } }
            }.run {
                // The run chain only sequences the steps: each block ignores its receiver, so a
                // missing view does not stop the following buttons from being wired.
                holder.btDownload?.apply {
                    // habilitando listener de clique para botão de download
                    if (downloadQueueItem.state != DownloadStateEnum.DOWNLOADED) {
                        // While the product is not fully downloaded, the button starts a download.
                        // setOnClickListener replaces the handler left by a previous bind, so a
                        // recycled holder gets the right action.
                        setOnClickListener {
                            itemAt(holder)?.let { listener?.onDownloadClick(this, it) }
                        }
                    } else {
                        // Once downloaded, the same button reports onRemoveClick instead of
                        // onDownloadClick.
                        setOnClickListener {
                            itemAt(holder)?.let { listener?.onRemoveClick(this, it) }
                        }
                    }
                }.run {
                    // Delete is wired in every state, even where the branch above hides the
                    // button.
                    holder.btDelete?.apply {
                        // habilitando listener de clique para botão de exclusão
                        setOnClickListener {
                            itemAt(holder)?.let { listener?.onDeleteClick(this, it) }
                        }
                    }
                }.run {
                    // The options button is wired whenever the layout has one; no state branch
                    // changes its visibility.
                    holder.btOptions?.apply {
                        // habilitando listener de clique para botão de opções
                        setOnClickListener {
                            itemAt(holder)?.let { listener?.onOptionsClick(this, it) }
                        }
                    }
                }.run {
                    // Share is wired even when the ViewHolder hid the button because sharing is
                    // unsupported; the hidden button cannot be clicked.
                    holder.btShare?.apply {
                        // habilitando listener de clique para botão de compartilhar
                        setOnClickListener {
                            itemAt(holder)?.let { listener?.onShareClick(this, it) }
                        }
                    }
                }.run {
                    // habilitando listener de clique para botão de cancelamento de download
                    holder.btStopDownload?.apply {
                        // The stop button, not btCancel, reports onCancelClick.
                        setOnClickListener {
                            itemAt(holder)?.let { listener?.onCancelClick(this, it) }
                        }
                    }
                }
            }
        }

        // The expiration label is set on every bind so a recycled holder does not keep another
        // product's text.
        holder.run {
            // colocando notificação de expiração caso necessário
            tvExpiration?.apply {
                // A notice needs both notifyExpiration and a non-null expireDate; otherwise the
                // label is hidden.
                if (myProduct.product.notifyExpiration) {
                    if (myProduct.product.expireDate != null) {
                        // calculando dias até exibir
                        val days = Days.daysBetween(
                            LocalDate(),
                            LocalDate(myProduct.product.expireDate)
                        ).days
                        // days counts whole days from today to the expiry date. For example, today
                        // the 10th and expiry on the 15th gives 5, and a date already past gives a
                        // negative number.
                        text = Kite.string.get(R.string.my_product_expire_date, days.toString())
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }.run {
            // Applies the percentage computed earlier, for example 3 of 12 sub-items gives 3/12 ×
            // 100 = 25. The division is in Float, so a subItemsTotal of 0 yields NaN (which toInt
            // turns into 0) or Infinity (which becomes Int.MAX_VALUE, and ProgressBar clamps it to
            // its max).
            holder.pbDownloadProgress?.progress = downloadProgressTotal
        }

        // Gives accessibility services the product title for the whole item.
        holder.itemView.apply {
            contentDescription = myProduct.product.title
        }

        // colocando url da imagem
        val productImageUrl = AppUtil.getProductUrl(myProduct.product)

        // Assigned exactly once in either branch below and used later to size the card and cover.
        val imageWidth: Int

        // separando lógica por tipo de dispositivo (mobile ou tablet)
        if (Application.instance.appData.isTablet()) {
            // #.1 calculando tamanho do cover em tablets
            val intProportion = Kite.integer.get(R.integer.my_product_spacing_proportion_tablet)
            // Tablet width formula: with, say, a 1200 px screen, dimSpacing 16, intProportion 5
            // and intSpace 4, the width is (1200 − 80) / 4 = 280.
            val intSpace = Kite.integer.get(R.integer.my_product_carousel_space_covers_tablet)
            val dimSpacing = Kite.dimension.get(R.dimen.my_product_spacing_value_tablet)
            imageWidth = ((UIUtil.getScreenWidth() - (dimSpacing * intProportion)) / intSpace).toInt()
            // Both branches use the same gap, here (1200 − 280 × 4) / 5 = 16, which is five gaps
            // around four covers. They differ only in the top margin: equal spacing uses the full
            // gap, the other branch half of it.
            if (EnvironmentUtil.canApplyEqualSpacing()) {
                // redefinindo valor de espaçamento
                spaceInterval = ((UIUtil.getScreenWidth() - (imageWidth * 4)) / 5).toInt()

                // espaçamento igual ao redor de cada item
                // #.4 ajustando tamanho do parent conforme tamanho da imagem
                var layoutParams =
                    holder.clMyProduct?.layoutParams as FrameLayout.LayoutParams?

                if (holder.absoluteAdapterPosition % 4 == 0) {
                    // First column of four: full gap at the left edge and half on the right; the
                    // neighbour's half completes a full gap between covers.
                    layoutParams?.setMargins(
                        spaceInterval,
                        spaceInterval,
                        spaceInterval / 2,
                        0
                    )
                    // Reassigning the params asks for a new layout. The cast requires
                    // clMyProduct's parent to use FrameLayout.LayoutParams; any other params type
                    // throws ClassCastException.
                    holder.clMyProduct?.layoutParams = layoutParams
                } else if (holder.absoluteAdapterPosition % 4 == 1 || holder.absoluteAdapterPosition % 4 == 2) {
                    // Middle columns 1 and 2 get half a gap on each side, so adjacent covers are
                    // one full gap apart (8 + 8 = 16 in the example).
                    layoutParams?.setMargins(
                        spaceInterval / 2,
                        spaceInterval,
                        spaceInterval / 2,
                        0
                    )
                    // Writes back the middle-column margins.
                    holder.clMyProduct?.layoutParams = layoutParams
                } else {
                    // Last column: half a gap on the left and the full gap at the right edge.
                    layoutParams?.setMargins(
                        spaceInterval / 2,
                        spaceInterval,
                        spaceInterval,
                        0
                    )
                    // Writes back the last-column margins.
                    holder.clMyProduct?.layoutParams = layoutParams
                }
            } else {
                // espaçamento superior reduzido pela metade
                spaceInterval = ((UIUtil.getScreenWidth() - (imageWidth * 4)) / 5).toInt()

                // #.4 ajustando tamanho do parent conforme tamanho da imagem
                var layoutParams = holder.clMyProduct?.layoutParams as FrameLayout.LayoutParams?

                if (holder.absoluteAdapterPosition % 4 == 0) {
                    // Without equal spacing, the top margin is halved in every column; the side
                    // margins follow the same first, middle and last pattern.
                    layoutParams?.setMargins(
                        spaceInterval,
                        spaceInterval / 2,
                        spaceInterval / 2,
                        0
                    )
                    // Writes back the first-column margins for this mode.
                    holder.clMyProduct?.layoutParams = layoutParams
                } else if (holder.absoluteAdapterPosition % 4 == 1 || holder.absoluteAdapterPosition % 4 == 2) {
                    // Middle columns: half a gap on every set side.
                    layoutParams?.setMargins(
                        spaceInterval / 2,
                        spaceInterval / 2,
                        spaceInterval / 2,
                        0
                    )
                    // Writes back the middle-column margins for this mode.
                    holder.clMyProduct?.layoutParams = layoutParams
                } else {
                    // Last column: full right margin and halved top.
                    layoutParams?.setMargins(
                        spaceInterval / 2,
                        spaceInterval / 2,
                        spaceInterval,
                        0
                    )
                    // Writes back the last-column margins for this mode.
                    holder.clMyProduct?.layoutParams = layoutParams
                }
            }
        } else {
            // #.1 calculando tamanho do cover em mobile
            val intProportion = Kite.integer.get(R.integer.my_product_spacing_proportion)
            // Phone width formula: with, say, a 1080 px screen, dimSpacing 24, intProportion 3 and
            // intSpace 2, the width is (1080 − 72) / 2 = 504.
            val intSpace = Kite.integer.get(R.integer.my_product_space_covers)
            val dimSpacing = Kite.dimension.get(R.dimen.my_product_spacing_value)
            // The gap is then (1080 − 504 × 2) / 3 = 24, which is three gaps around two covers.
            imageWidth = ((UIUtil.getScreenWidth() - (dimSpacing * intProportion)) / intSpace).toInt()

            // redefinindo valor de espaçamento
            spaceInterval = ((UIUtil.getScreenWidth() - (imageWidth * 2)) / 3).toInt()

            // #.4 ajustando tamanho do parent conforme tamanho da imagem
            var layoutParams = holder.clMyProduct?.layoutParams as FrameLayout.LayoutParams?

            if (holder.absoluteAdapterPosition % 2 == 0) {
                // Even positions form the left column: full gap on the outer edge and half toward
                // the right neighbour.
                layoutParams?.setMargins(
                    spaceInterval,
                    spaceInterval,
                    spaceInterval / 2,
                    0
                )
                // Applies the left-column margins.
                holder.clMyProduct?.layoutParams = layoutParams
            } else {
                // Odd positions form the right column, mirroring the left so the centre gap totals
                // 12 + 12 = 24.
                layoutParams?.setMargins(
                    spaceInterval / 2,
                    spaceInterval,
                    spaceInterval,
                    0
                )
                // Applies the right-column margins.
                holder.clMyProduct?.layoutParams = layoutParams
            }
        }

        // #.5 ajustando tamanho de imagem conforme tamanho da imagem
        holder.cvMyProduct?.let { cvMyProduct ->
            var imageRoundedCorner: Int
            // Podcasts size the whole card: width 504 gives a height of 504 × 1.2 = 604.8,
            // truncated to 604.
            if (ProductHelper.isPodcastType(myProduct.product)) {
                // Changes the card's existing params object directly rather than assigning a new
                // one.
                cvMyProduct.layoutParams.apply {
                    width = imageWidth
                    height = (imageWidth * coverImageMultiplierForPodcast).toInt()
                }
                // Podcasts and other products read separate corner-radius dimensions.
                imageRoundedCorner =
                    holder.itemView.resources.getDimensionPixelOffset(
                        R.dimen.product_cover_image_rounded_corner_for_podcast
                    )
            } else {
                // For other products only the card width is fixed here; the height comes from the
                // cover image below.
                cvMyProduct.layoutParams.apply {
                    width = imageWidth
                }
                holder.ivProduct?.layoutParams?.apply {
                    // The cover height follows the width: 504 × 1.3 = 655.2, truncated to 655.
                    height = (imageWidth * coverImageMultiplier).toInt()
                }
                // Radius used for non-podcast covers.
                imageRoundedCorner =
                    holder.itemView.resources.getDimensionPixelOffset(
                        R.dimen.product_cover_image_rounded_corner
                    )
            }

            // #.6 colocando a foto do produto
            holder.ivProduct?.also {
                // Loads the cover asynchronously into the ImageView, rounded with the radius
                // chosen above. A grey-tinted placeholder shows while loading, and the untinted
                // placeholder is shown on failure.
                val request = ImageRequest.Builder(it.context)
                    .data(productImageUrl)
                    .target(it)
                    .placeholder(
                        UIUtil.drawableColorChange(
                            R.drawable.ic_product_placeholder,
                            R.color.grey_800
                        )
                    )
                    .error(R.drawable.ic_product_placeholder)
                    .transformations(RoundedCornersTransformation(imageRoundedCorner.toFloat()))
                    .build()
                    .apply { Coil.imageLoader(it.context).enqueue(this) }
            }
        }

        // configurando tema padrão
        setupTheme(holder, isDownloaded)
    }

    /**
     * An adapter built without a list reports no items, so onBindViewHolder is not reached for it.
     */
    override fun getItemCount(): Int {
        return myProductList?.size ?: 0
    }

    /**
     * Retorna o item exibido pelo holder, ou null se o holder não tiver posição
     */
    private fun itemAt(holder: ViewHolder): MyProduct? {
        // absoluteAdapterPosition is -1 when the holder has no position, and getOrNull returns
        // null for it or for an index past the end, so click handlers then do nothing.
        return myProductList?.getOrNull(holder.absoluteAdapterPosition)
    }

    /*   MÉTODOS PÚBLICOS
    ------------------------------------------------------------------------------------------------*/

    /**
     * Define o listener do adapter
     */
    fun setListener(listener: MyProductListListener) {
        // Handlers are attached only in onBindViewHolder, so set the listener before items are
        // bound.
        this.listener = listener
    }

    /**
     * Atualiza a lista de itens do adapter
     */
    fun updateItems(newItems: ArrayList<MyProduct>) {
        Logger.d("[MyProductsListViewAdapter : updateItems] Atualizando a lista de produtos...")

        // An adapter constructed with a null list ignores updates entirely.
        if (myProductList == null) return

        // notificar a adapter qual foi a alteração da lista
        val result = DiffUtil.calculateDiff(
            MyProductDiffCallback(
                myProductList, newItems
            )
        )
        // The diff is computed on the calling thread from the old and new contents, and the change
        // notifications go out before the list is swapped. Rebinding happens in a later layout
        // pass, when the list already holds the new items.
        result.dispatchUpdatesTo(this)
        // The adapter's list is the caller's constructor list, so the caller sees this change.
        // Passing that same list as newItems would leave it empty, because clear runs before
        // addAll.
        myProductList.clear()
        myProductList.addAll(newItems)
        Logger.d("[MyProductsListViewAdapter : updateItems] Lista atualizada")
    }

    /**
     * Notifica o adapter sobre uma alteração no estado de download do catalogId especificado.
     * Utilizado para atualizar interface gráfica.
     */
    fun notifyDownloadStateChange(catalogId: Long) {
        // Nothing to refresh without a list.
        if (myProductList == null) {
            return
        }

        // Only the first item with the given catalogId is refreshed; the loop stops after it.
        for (item in myProductList) {
            if (item.catalogId == catalogId) {
                val index = myProductList.indexOf(item)
                if (index > -1) {
                    // The rebind re-reads the queue entry in onBindViewHolder, which updates
                    // visibility, progress and the button action.
                    notifyItemChanged(index)
                }
                break
            }
        }
    }

    /*   MÉTODOS PROTEGIDOS
    ------------------------------------------------------------------------------------------------*/

    /**
     * Configura as cores do item conforme o tema atual e o estado de download
     */
    protected open fun setupTheme(holder: ViewHolder, downloaded: Boolean) {
        // carregando cores para esse item
        val btnColor = currentTheme.myProductsItemButtonColor
        // The checked color applies only to the download button of a downloaded product; the other
        // buttons always use btnColor.
        val btnCheckedColor =
            currentTheme.myProductsItemCheckedButtonColor

        // configurando cores
        holder.cvMyProduct?.apply {
            // The card background is reset on every bind, so a theme change reaches recycled
            // holders as they are rebound.
            setCardBackgroundColor(
                Kite.color.get(currentTheme.myProductsItemBackgroundColor)
            )
        }.run {
            // alterando coloração dos botões de ações
            holder.btDownload?.drawable
                .run {
                    // In this chain, one run fetches a drawable and the next block receives it as
                    // this and tints it. this?. skips the tint when the view or its drawable is
                    // missing.
                    this?.colorFilter = PorterDuffColorFilter(
                        Kite.color.get(if (!downloaded) btnColor else btnCheckedColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }.run {
                    // Fetches the delete icon for the next block.
                    holder.btDelete?.drawable
                }.run {
                    // SRC_ATOP recolors only the opaque parts of the icon.
                    this?.colorFilter = PorterDuffColorFilter(
                        Kite.color.get(btnColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }.run {
                    // Fetches the options icon.
                    holder.btOptions?.drawable
                }.run {
                    // Tints the options icon with the regular button color.
                    this?.colorFilter = PorterDuffColorFilter(
                        Kite.color.get(btnColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }.run {
                    // Fetches the cancel icon.
                    holder.btCancel?.drawable
                }.run {
                    // Tints the cancel icon; btStopDownload is not tinted here.
                    this?.colorFilter = PorterDuffColorFilter(
                        Kite.color.get(btnColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }.run {
                    // Fetches the share icon, even when the button is hidden.
                    holder.btShare?.drawable
                }.run {
                    // Tints the share icon with the regular button color.
                    this?.colorFilter = PorterDuffColorFilter(
                        Kite.color.get(btnColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
        }.run {
            // alterando coloração do progresso de download
            holder.pbDownloadProgress?.progressDrawable
        }.run {
            // SRC_IN recolors the determinate bar's drawable with the theme's progress color.
            this?.colorFilter = PorterDuffColorFilter(
                Kite.color.get(currentTheme.myProductsDownloadProgressColor),
                PorterDuff.Mode.SRC_IN
            )
        }.run {
            // alterando cor da barra de progresso "indeterminate"
            holder.pbProcess?.indeterminateDrawable
        }.run {
            // Tints the spinner shown while queued, processing or downloading.
            this?.colorFilter = PorterDuffColorFilter(
                Kite.color.get(currentTheme.myProductsItemInfiniteProgressBarColor),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    /*   CLASSES INTERNAS
    ------------------------------------------------------------------------------------------------*/

    /**
     * Interface genérica para retorno de eventos do adapter
     */
    interface MyProductListListener {
        /**
         * Receives the item's root view rather than the card that was clicked.
         */
        fun onItemClick(view: View, myProduct: MyProduct)
        /**
         * Fired by the download button while the product is not in the DOWNLOADED state.
         */
        fun onDownloadClick(view: View, myProduct: MyProduct)
        /**
         * Fired by that same download button once the product is fully downloaded.
         */
        fun onRemoveClick(view: View, myProduct: MyProduct)
        /**
         * Fired by the delete button, whatever the download state.
         */
        fun onDeleteClick(view: View, myProduct: MyProduct)
        /**
         * Fired by the options button.
         */
        fun onOptionsClick(view: View, myProduct: MyProduct)
        /**
         * Fired by the share button, which is hidden on devices that cannot share.
         */
        fun onShareClick(view: View, myProduct: MyProduct)
        /**
         * Fired by btStopDownload while the item is queued, processing or downloading.
         */
        fun onCancelClick(view: View, myProduct: MyProduct)
    }

    /**
     * Model para exibição dos itens na lista
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * findViewById returns null when the inflated layout lacks an id, which is why every use
         * goes through a safe call; layouts may omit views this adapter does not need.
         */
        var ivProduct = itemView.findViewById<ImageView>(R.id.ivProduct)
        var btDownload = itemView.findViewById<AppCompatImageButton>(R.id.btDownload)
        var btDelete = itemView.findViewById<AppCompatImageButton>(R.id.btDelete)
        var btShare = itemView.findViewById<AppCompatImageButton>(R.id.btShare)
        var btOptions = itemView.findViewById<AppCompatImageButton>(R.id.btOptions)
        var btCancel = itemView.findViewById<AppCompatImageButton>(R.id.btCancel)
        var pbProcess = itemView.findViewById<ProgressBar>(R.id.pbProcess)
        var pbDownloadProgress = itemView.findViewById<ProgressBar>(R.id.pbDownloadProgress)
        var cvMyProduct = itemView.findViewById<CardView>(R.id.cvMyProduct)
        var clMyProduct = itemView.findViewById<ConstraintLayout>(R.id.clMyProduct)
        var tvExpiration = itemView.findViewById<TextView>(R.id.tvExpiration)
        var btStopDownload = itemView.findViewById<AppCompatImageButton>(R.id.btStopDownload)

        /**
         * This runs once per holder; binding never changes btShare visibility, so on devices that
         * cannot share the button stays hidden for the holder's lifetime.
         */
        init {
            // checando se o dispositivo suporta compartilhamento de conteúdo
            if (!EnvironmentUtil.canShareContent()) {
                btShare?.visibility = View.GONE
            }
        }
    }
}
