/*
 * Pulls the user's subscription purchases from Google Play Billing, stores them in the local
 * purchase repository and uploads the rows still pending to the remote subscription service.
 * process reads the intent extras, builds a BillingClient and starts its connection. It then polls
 * iabSetupFinished every 100 ms until onBillingSetupFinished or a setup exception sets it, and
 * runs processAllPurchases only when iabSetupConnected is true. onBillingSetupFinished launches an
 * asynchronous subscription query whose callback fills googlePurchases and purchasesCount. Restore
 * mode wipes the local table, reinserts every Google purchase and uploads the pending rows in one
 * batch; normal mode inserts only unseen order IDs and uploads pending rows one by one;
 * afterProcess posts a completion event and closes the billing connection.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.event.EventProcessIAPPurchasesFinished
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.Utils

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.PurchaseRepository
import com.brisatia.systemservice.SubscriptionSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class ProcessIABPurchasesBackgroundService : BaseBackgroundService(), BillingClientStateListener {
    /**
     * Caller-supplied label read from the "tag" extra and echoed back in the completion event.
     */
    private var tag: String? = null
    private var email: String? = null
    /**
     * Comes from the "restorePurchaseMode" extra, defaulting to false when the extra is absent.
     */
    private var restorePurchaseMode: Boolean = false
    /**
     * Set when billing setup ends, successfully or not; the wait loop in process spins until this
     * is true.
     */
    private var iabSetupFinished: Boolean = false
    /**
     * True only after an OK setup response; gates whether processAllPurchases runs at all.
     */
    private var iabSetupConnected: Boolean = false
    /**
     * Written only by the purchase query callback, then reported in the completion event.
     */
    private var purchasesCount: Int = 0
    private var addedToOtherCustomer: Boolean = false
    private var billingClient: BillingClient? = null
    /**
     * Filled asynchronously by the query callback; while it is null, both forEach loops over it do
     * nothing.
     */
    private var googlePurchases: List<Purchase>? = null
    private var localPurchases: List<com.brisatia.domain.Purchase>? = null

    override val logClassName: String
        get() = "ProcessIABPurchasesBackgroundService"

    /**
     * The billing builder is given this listener; it only logs the result code, the debug message
     * and each reported purchase.
     */
    private val purchaseUpdateListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            Logger.d("[$logClassName : purchaseUpdateListener] Billing result: ${billingResult.responseCode} and debug message: ${billingResult.debugMessage}")

            purchases?.forEach {
                Logger.d("[$logClassName : purchaseUpdateListener] Purchase: $it")
            }
        }

    override fun process(intent: Intent?) {
        super.process(intent)

        // Without an intent, tag and restorePurchaseMode keep whatever values the fields already
        // hold.
        intent?.run {
            tag = getStringExtra("tag")
            restorePurchaseMode = getBooleanExtra("restorePurchaseMode", false)
        }

        // A setup exception marks setup finished so the loop below ends; iabSetupConnected stays
        // false, so no purchases are processed.
        try {
            setupGooglePlayBilling()
        } catch (ex: Exception) {
            Logger.e("[$logClassName : process] Error when process: ${ex.message}")
            ex.printStackTrace()

            iabSetupFinished = true
        }

        // Blocks this worker thread with 100 ms sleeps and has no timeout; only
        // onBillingSetupFinished or the catch block above ends it.
        while (!iabSetupFinished) {
            Utils.sleep(100L)
        }

        if (iabSetupConnected) {
            processAllPurchases()
        }
    }

    private fun processAllPurchases() {
        Logger.d("[$logClassName : processAllPurchases] Total de compras: $purchasesCount")

        if (restorePurchaseMode) {
            Logger.d("[$logClassName : processAllPurchases] Modo recuperação de compras")

            // Restore mode clears the whole local purchase table first, so every Google purchase
            // below is reinserted as a new row.
            PurchaseRepository.truncate()

            googlePurchases?.forEach {
                Logger.d("[$logClassName : processAllPurchases] Nova compra recuperada: ${it.orderId}")

                // Each row carries the order ID, a map with the customer token and the Play
                // purchase's original JSON, a false flag and the current time twice.
                PurchaseRepository.insert(
                        com.brisatia.domain.Purchase(
                                0L,
                                "subs",
                                it.orderId,
                                hashMapOf(
                                        Pair(
                                                "token",
                                                CustomerHelper.getToken()
                                        ),
                                        Pair(
                                                "original-json",
                                                it.originalJson
                                        )
                                ),
                                false,
                                DateTime.getCurrentDateTime(),
                                DateTime.getCurrentDateTime()
                        )
                )
            }

            // Pending rows are reread from the repository after the inserts, so the upload uses
            // local state rather than googlePurchases.
            localPurchases = PurchaseRepository.findAllNotUploaded()
            localPurchases?.run {
                if (isEmpty()) {
                    Logger.d("[$logClassName : processAllPurchases] Não há compras a serem processadas")
                } else {
                    Logger.d("[$logClassName : processAllPurchases] Total de compras a ser processada: $size")

                    // The whole list goes to the server in a single call; on success every row in
                    // it is marked uploaded.
                    if (SubscriptionSystemService.recoveryGoogleIabPurchaseList(
                            this as ArrayList<com.brisatia.domain.Purchase>,
                            true,
                            CustomerHelper.getToken()
                        ).response.success
                    ) {
                        this.forEach {
                            PurchaseRepository.setUploadedById(it.id, true)
                        }
                    } else {
                        // An upload failure is only logged; the recovery notification, the
                        // one-second pause and the logging below still run.
                        Logger.e("[$logClassName : processAllPurchases] Falha ao enviar a compra para o servidor remoto")
                    }

                    // notifica o recebimento da assinatura
                    AppUtil.onSubscriptionRecovered()

                    // aguarda 1 segundo
                    Utils.sleep(TimeUnit.SECONDS.toMillis(1))

                    // log
                    this.forEach {
                        Logger.d("[$logClassName : processAllPurchases] Nova compra: $it")
                    }
                }
            }
        } else {
            Logger.d("[$logClassName : processAllPurchases] Modo processamento de compras")

            // Normal mode keeps existing rows and adds only purchases whose order ID is not
            // already stored.
            googlePurchases?.forEach {
                val localPurchase = PurchaseRepository.findByOrderId(it.orderId)
                // A lookup result with id 0 counts as absent; a stored row with, say, id 7 is
                // skipped and not inserted again.
                if (localPurchase.id > 0L) {
                    Logger.d("[$logClassName : processAllPurchases] Esta compra já existe: ${it.orderId}")
                } else {
                    PurchaseRepository.insert(
                            com.brisatia.domain.Purchase(
                                    0L,
                                    "subs",
                                    it.orderId,
                                    hashMapOf(
                                            Pair(
                                                    "token",
                                                    CustomerHelper.getToken()
                                            ),
                                            Pair(
                                                    "original-json",
                                                    it.originalJson
                                            )
                                    ),
                                    false,
                                    DateTime.getCurrentDateTime(),
                                    DateTime.getCurrentDateTime()
                            )
                    )
                }
            }

            // The upload list comes from the repository's pending rows, not from the purchases
            // just inserted.
            localPurchases = PurchaseRepository.findAllNotUploaded()
            if (!localPurchases.isNullOrEmpty()) {
                Logger.d("[$logClassName : processAllPurchases] Total de compras a ser processada: ${localPurchases?.size ?: 0}")

                localPurchases?.forEach {
                    Logger.d("[$logClassName : processAllPurchases] Nova compra: $it")

                    // Each purchase is sent on its own; a failed one is left unmarked, and the
                    // one-second pause follows every send, so three pending rows take at least
                    // three seconds.
                    if (SubscriptionSystemService.addGoogleIabPurchase(it, true).response.success) {
                        Logger.i("[$logClassName : processAllPurchases] Sucesso ao enviar a compra para o servidor remoto")

                        // marca como enviada
                        PurchaseRepository.setUploadedById(it.id, true)
                    } else {
                        Logger.e("[$logClassName : processAllPurchases] Falha ao enviar a compra para o servidor remoto")
                    }

                    // aguarda 1 segundo
                    Utils.sleep(TimeUnit.SECONDS.toMillis(1))
                }
            } else {
                Logger.i("[$logClassName : processAllPurchases] Não há compras a serem processadas")
            }
        }

        Logger.i("[$logClassName : processAllPurchases] Processamento de compras concluído")
    }

    /**
     * Any response code other than OK just finishes setup with iabSetupConnected false, so process
     * skips processing.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        Logger.d("[$logClassName : onBillingSetupFinished] Code: ${result.responseCode}")

        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            Logger.d("[$logClassName : onBillingSetupFinished] Connected")

            // Only subscription purchases are queried.
            billingClient?.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                    .build()
            ) { billingResult,
                purchasesList ->
                // obtem as compras no google
                googlePurchases = purchasesList

                // contabiliza as compras
                purchasesCount = purchasesList.size
            }

            // Set as soon as the query is launched, not inside its callback.
            iabSetupConnected = true
        }

        // Set on every outcome so that the wait loop in process always has a way to exit.
        iabSetupFinished = true
    }

    /**
     * Reconnecting goes through setupGooglePlayBilling, which resets both setup flags and builds a
     * new client.
     */
    override fun onBillingServiceDisconnected() {
        Logger.d("[$logClassName : onBillingServiceDisconnected] Restarting connection...")

        setupGooglePlayBilling()
    }

    private fun setupGooglePlayBilling() {
        iabSetupFinished = false
        // Both flags are cleared before the client is replaced, so a fresh setup result is always
        // awaited.
        iabSetupConnected = false

        // A client that is still connected is closed before it is replaced.
        billingClient?.run {
            if (isReady) {
                endConnection()
            }
        }

        billingClient =
            BillingClient.newBuilder(this).setListener(purchaseUpdateListener).enablePendingPurchases().build()

        // The service itself is the state listener, so the outcome arrives in
        // onBillingSetupFinished or onBillingServiceDisconnected.
        billingClient?.run {
            if (!isReady) {
                startConnection(this@ProcessIABPurchasesBackgroundService)
            }
        }
    }

    /**
     * Posts the completion event with the tag and purchase count; a null email is sent as an empty
     * string.
     */
    override fun afterProcess(intent: Intent?) {
        super.afterProcess(intent)

        EventBus.getDefault()
            .post(
                EventProcessIAPPurchasesFinished(
                    tag,
                    purchasesCount,
                    addedToOtherCustomer,
                    email ?: ""
                )
            )

        // Closes the billing connection once the event has been posted.
        billingClient?.run {
            if (isReady) {
                endConnection()
            }
        }
    }

    companion object {
        /**
         * JobIntentService needs the same job ID for all work enqueued to one class, so the ID is
         * taken from JobEnum.
         */
        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context,
                ProcessIABPurchasesBackgroundService::class.java,
                JobEnum.PROCESS_IAB_BACKGROUND_SERVICE.id,
                work
            )
        }
    }
}
