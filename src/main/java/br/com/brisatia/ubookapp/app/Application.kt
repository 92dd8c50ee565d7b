package br.com.brisatia.ubookapp.app

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.backgroundservice.ConsumptionBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.EventBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.MyProductBookmarkBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.MyProductPauseBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.NewsBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.PingBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesStarterBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.PushNotificationBackgroundService
import br.com.brisatia.ubookapp.data.AppData
import br.com.brisatia.ubookapp.data.PlayerData
import br.com.brisatia.ubookapp.data.PurchaseData
import br.com.brisatia.ubookapp.data.ReaderData
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.model.ReaderSettings
import br.com.brisatia.ubookapp.receiver.ConnectivityChangeReceiver
import br.com.brisatia.ubookapp.theme.ThemeUtils
import br.com.brisatia.ubookapp.utils.AppActivityLifecycleCallbackListener
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppLifecycleListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.TelnetroUtil
import br.com.brisatia.ubookapp.utils.CrashlyticsUtils
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.ReaderSettingsUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil.Coil
import coil.ImageLoader

import com.cioccarellia.kite.Kite
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.brisatia.core.ApplicationCore
import com.brisatia.data.SharedData
import com.brisatia.data.SharedDataPlatformServiceImpl
import com.brisatia.djinni.JNILoader
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ReferenceHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.io.FileHelper
import com.brisatia.io.FileHelperPlatformServiceImpl
import com.brisatia.net.http.HttpClient
import com.brisatia.net.http.HttpClientPlatformServiceImpl
import com.brisatia.util.Logger
import com.brisatia.util.LoggerLevel
import com.brisatia.util.LoggerPlatformServiceImpl

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Class used to configure global state of the application.
 *
 * Must be referenced in Manifest file.
 */
@Suppress("MemberVisibilityCanBePrivate")
class Application : MultiDexApplication(), CoroutineScope {

    /**
     * Every bare launch in this class runs on the main thread; work that must stay off it passes
     * its own dispatcher, as setupReaderSettings does with Dispatchers.IO.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /*
     * Objeto que armazena todas os dados DA APLICACAO
     */
    var appData = AppData()

    /*
     * Objeto que armazena todas os dados DO PLAYER
     */
    var playerData = PlayerData()

    /*
     * Objeto que armazena todas os dados DO LEITOR
     */
    var readerData = ReaderData()

    /*
     * Objeto que armazena todas os dados REFERENTE A COMPRAS
     */
    var purchaseData = PurchaseData()

    companion object {
        private const val LOG_GROUP = "BRISATIA"

        private const val REQUEST_GOOGLE_PLAY_SERVICES = 9000

        // Local singleton reference
        // These data can be accessed by other classes by using this reference.
        // For example: application.appData
        internal lateinit var instance: Application

        fun getInstance(): Application {
            return Application.instance
        }
    }

    /*
     * Customized lifecycle manager to control
     * activities lifecycle.
     *
     * It can be used to detect when activity
     * goes to foreground or background.
     */
    var lifecycleManager = AppActivityLifecycleCallbackListener()

    /**
     * Application instantiation point.
     */
    init {
        // Save application instance
        Application.instance = this
    }

    /**
     * Called when Application is created
     */
    override fun onCreate() {
        // Called when Application is starting
        AppEvents.onBeforeApplicationCreated()

        // AppEvents.onBeforeApplicationCreated runs before super.onCreate, so it must not depend
        // on anything the steps below set up.
        super.onCreate()

        // StrictMode setup
        initializeStrictMode()

        // Enable Crashlytics
        CrashlyticsUtils.enable(this)

        // Initialize application data
        initializeAppData()

        // Enable vector drawables for APIs lower than 21
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Load the native library
        loadNativeLibrary()

        // Initialize Logger
        initializeLogger()

        // Initialize Shared Data
        initializeSharedData()

        // Initialize HTTP Client
        initializeHTTPClient()

        // Initialize File Helper
        initializeFileHelper()

        // Initialize Core
        initializeCore()

        // Register the external product system service on the core
        initializeExternalData()

        // Initialize Install Referer
        initializeInstallReferer()

        // Kite - lib que serve para termos acesso a strings em qualquer lugar do
        // projeto
        initializeKite()

        // Initialize theme
        initializeTheme()

        // Setup rectangular, square and news image sizes
        setupImageSizes()

        // Setup reader settings
        setupReaderSettings()

        // Setup network choice
        setupNetworkPreference()

        // Setup auto play choice
        setupAutoPlayOnlyOnWifiPreference()

        // Setup Coil
        setupImageLoader()

        // Setup Notification Channels (Android >= 8.0)
        setupNotificationChannels()

        // Register lifecycle callback to receive app info (backgrounded/foregrounded)
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(AppLifecycleListener())

        // Register activity lifecycle to control activities transition
        registerActivityLifecycleCallbacks(lifecycleManager)

        // Register all receivers
        registerReceivers()

        // Initialize Telnetro
        initializeTelnetro()

        // Log device density
        Logger.i("[Application : onCreate] Device density: ${UIUtil.getDeviceDensity(this)}")
    }

    private fun initializeInstallReferer() {
        Logger.d("[Application : initializeInstallReferer]")

        // Runs on Dispatchers.Main, the scope's coroutineContext, so the check and the write to
        // appData happen on the main thread after onCreate returns, not inside it.
        launch {
            // Return if referer has already been collected
            if (SharedDataHelper.getCollectedInstallReferrer()) {
                Logger.d("[Application : initializeInstallReferer] Referer already collected")
                return@launch
            }

            // Mark referer as collected
            SharedDataHelper.setCollectedInstallReferrer(true)

            // Takes the referrer details from InstallReferrerData, declared outside this file; a
            // null result or a null referrer string ends the coroutine without setting any UTM
            // reference.
            val referrer = InstallReferrerData.getReferrerDetails(this@Application) ?: return@launch
            var url = referrer.installReferrer ?: return@launch

            if (url.isNotEmpty()) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://www.brisatia.com/?$url"
                }
                Logger.d("[Application : initializeInstallReferer] Referer: $url")

                appData.referenceUtm = ReferenceHelper.getReferenceUtmByUrl(url)
            } else {
                Logger.d("[Application : initializeInstallReferer] Referer is empty")
            }
        }
    }

    private fun initializeAppData() {
        // Verificar se é tablet
        appData.isTablet = resources.getBoolean(R.bool.isTablet)

        // Inicializar video player
        appData.videoPlayer = ExoPlayer.Builder(getInstance()).build()
    }

    private fun initializeExternalData() {
        Logger.d("[Application : initializeExternalData]")

        ApplicationCore.shared().setExternalProductSystemService(appData.getExternalProductSystemService())
    }

    private fun initializeKite() {
        Kite.fly(this)
    }

    private fun setupAnalyticsLibraries() {
        Logger.d("[Application : setupAnalyticsLibraries]")

        // Enable analytics libraries
        AppEvents.enableAll(applicationContext)
    }

    private fun setupImageLoader() {
        Logger.d("[Application : setupImageLoader]")

        val imageLoader = ImageLoader.Builder(this)
            .allowHardware(false)
            .build()
        // The loader is built with hardware bitmaps disabled, so all Coil requests made through
        // the global loader get software bitmaps.
        Coil.setImageLoader(imageLoader)
    }

    private fun registerReceivers() {
        // Setup network receiver
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered on the Application context with no matching unregister, so the receiver lives
        // as long as the process.
        registerReceiver(ConnectivityChangeReceiver(), filter)
    }

    @Suppress("InstanceOfCheckForException")
    private fun loadNativeLibrary() {
        // Only UnsatisfiedLinkError is caught; any other error thrown by loadLibrary or
        // JNILoader.load stops onCreate.
        try {
            System.loadLibrary("brisatia")
            JNILoader.load()
        } catch (e: UnsatisfiedLinkError) {
            Log.e(LOG_GROUP, "Could not load native library: " + e.message)

            e.printStackTrace()
        }
    }

    private fun initializeCore() {
        // Collect data
        val initializationData = EnvironmentUtil.getInitializationData()
        val deviceData = EnvironmentUtil.getDeviceData()

        // Save data to instrument crashes on Crashlytics
        CrashlyticsUtils.storeSDKData(initializationData, deviceData)

        // Init BrisaTia core
        ApplicationCore.shared().initialize(initializationData, deviceData)
    }

    private fun initializeLogger() {
        // Logger calls made before this line, such as the one at the start of
        // initializeInstallReferer if the order changes, have no platform service attached yet.
        Logger.shared().setPlatformService(LoggerPlatformServiceImpl(LOG_GROUP))
        // Only error-level messages are emitted, so the Logger.d and Logger.i calls in this class
        // produce no output at this level.
        Logger.shared().setLevel(LoggerLevel.ERROR)
    }

    private fun initializeSharedData() {
        SharedData.shared().setPlatformService(SharedDataPlatformServiceImpl(applicationContext))
    }

    private fun initializeFileHelper() {
        FileHelper.shared().setPlatformService(FileHelperPlatformServiceImpl())
    }

    private fun initializeTheme() {
        ThemeUtils.setupThemeList()
        ThemeUtils.setCurrentTheme(SharedDataHelper.getTheme())
    }

    private fun initializeHTTPClient() {
        HttpClient.shared().setPlatformService(HttpClientPlatformServiceImpl())
    }

    private fun initializeTelnetro() {
        Logger.d("[Application : initializeTelnetro]")

        TelnetroUtil.initialize()
    }

    /**
     * All jobs should be registered here.
     */
    private fun setupJobs() {
        Logger.d("[Application : setupJobs]")

        // Use the WorkManager to setup all jobs
        val app = this

            // Setup constraints data
            val consumptionConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Setup request
            val consumptionWorkRequestBuilder = PeriodicWorkRequest.Builder(
                ConsumptionBackgroundService::class.java,
                ConsumptionBackgroundService.INTERVAL,
                TimeUnit.SECONDS)
                .setConstraints(consumptionConstraints)
                .build()

            // Schedule job to be executed on WorkManager
                WorkManager.getInstance(app).enqueueUniquePeriodicWork(
                    JobEnum.CONSUMPTION_BACKGROUND_SERVICE.toString(),
                    ExistingPeriodicWorkPolicy.KEEP, // KEEP: If there is an existing pending work with the same unique name,
                    // keep it. Otherwise insert the newly-specified work.
                    consumptionWorkRequestBuilder)

            // Log
            LoggerUtil.debugFromClass("Application","setupJobs","Job scheduled successfully: ConsumptionBackgroundService")

            // Setup constraints data
            val eventConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Setup request
            val eventWorkRequestBuilder = PeriodicWorkRequest.Builder(
                EventBackgroundService::class.java,
                EventBackgroundService.INTERVAL,
                TimeUnit.SECONDS)
                .setConstraints(eventConstraints)
                .build()

            // Schedule job to be executed on WorkManager
                WorkManager.getInstance(app).enqueueUniquePeriodicWork(
                    JobEnum.EVENT_BACKGROUND_SERVICE.toString(),
                    ExistingPeriodicWorkPolicy.KEEP, // KEEP: If there is an existing pending work with the same unique name,
                    // keep it. Otherwise insert the newly-specified work.
                    eventWorkRequestBuilder)

            // Log
            LoggerUtil.debugFromClass("Application","setupJobs","Job scheduled successfully: EventBackgroundService")

            // Setup constraints data
            val myProductBookmarkConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Setup request
            val myProductBookmarkWorkRequestBuilder = PeriodicWorkRequest.Builder(
                MyProductBookmarkBackgroundService::class.java,
                MyProductBookmarkBackgroundService.INTERVAL,
                TimeUnit.SECONDS)
                .setConstraints(myProductBookmarkConstraints)
                .build()

            // Schedule job to be executed on WorkManager
                WorkManager.getInstance(app).enqueueUniquePeriodicWork(
                    JobEnum.MY_PRODUCT_BOOKMARK_BACKGROUND_SERVICE.toString(),
                    ExistingPeriodicWorkPolicy.KEEP, // KEEP: If there is an existing pending work with the same unique name,
                    // keep it. Otherwise insert the newly-specified work.
                    myProductBookmarkWorkRequestBuilder)

            // Log
            LoggerUtil.debugFromClass("Application","setupJobs","Job scheduled successfully: MyProductBookmarkBackgroundService")

            // Setup constraints data
            val myProductPauseConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Setup request
            val myProductPauseWorkRequestBuilder = PeriodicWorkRequest.Builder(
                MyProductPauseBackgroundService::class.java,
                MyProductPauseBackgroundService.INTERVAL,
                TimeUnit.SECONDS)
                .setConstraints(myProductPauseConstraints)
                .build()

            // Schedule job to be executed on WorkManager
                WorkManager.getInstance(app).enqueueUniquePeriodicWork(
                    JobEnum.MY_PRODUCT_PAUSE_BACKGROUND_SERVICE.toString(),
                    ExistingPeriodicWorkPolicy.KEEP, // KEEP: If there is an existing pending work with the same unique name,
                    // keep it. Otherwise insert the newly-specified work.
                    myProductPauseWorkRequestBuilder)

            // Log
            LoggerUtil.debugFromClass("Application","setupJobs","Job scheduled successfully: MyProductPauseBackgroundService")

            // Setup constraints data
            val pingConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Setup request
            val pingWorkRequestBuilder = PeriodicWorkRequest.Builder(
                PingBackgroundService::class.java,
                PingBackgroundService.INTERVAL,
                TimeUnit.SECONDS)
                .setConstraints(pingConstraints)
                .build()

            // Schedule job to be executed on WorkManager
                WorkManager.getInstance(app).enqueueUniquePeriodicWork(
                    JobEnum.PING_BACKGROUND_SERVICE.toString(),
                    ExistingPeriodicWorkPolicy.KEEP, // KEEP: If there is an existing pending work with the same unique name,
                    // keep it. Otherwise insert the newly-specified work.
                    pingWorkRequestBuilder)

            // Log
            LoggerUtil.debugFromClass("Application","setupJobs","Job scheduled successfully: PingBackgroundService")

            // Setup constraints data
            val processIABPurchasesConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Setup request
            val processIABPurchasesWorkRequestBuilder = PeriodicWorkRequest.Builder(
                ProcessIABPurchasesStarterBackgroundService::class.java,
                ProcessIABPurchasesStarterBackgroundService.INTERVAL,
                TimeUnit.SECONDS)
                .setConstraints(processIABPurchasesConstraints)
                .build()

            // Schedule job to be executed on WorkManager
                WorkManager.getInstance(app).enqueueUniquePeriodicWork(
                    JobEnum.PROCESS_IAB_BACKGROUND_SERVICE.toString(),
                    ExistingPeriodicWorkPolicy.KEEP, // KEEP: If there is an existing pending work with the same unique name,
                    // keep it. Otherwise insert the newly-specified work.
                    processIABPurchasesWorkRequestBuilder)

            // Log
            LoggerUtil.debugFromClass("Application","setupJobs","Job scheduled successfully: ProcessIABPurchasesStarterBackgroundService")

            // Setup constraints data
            val pushNotificationConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Setup request
            val pushNotificationWorkRequestBuilder = PeriodicWorkRequest.Builder(
                PushNotificationBackgroundService::class.java,
                PushNotificationBackgroundService.INTERVAL,
                TimeUnit.SECONDS)
                .setConstraints(pushNotificationConstraints)
                .build()

            // Schedule job to be executed on WorkManager
                WorkManager.getInstance(app).enqueueUniquePeriodicWork(
                    JobEnum.PUSH_NOTIFICATION_BACKGROUND_SERVICE.toString(),
                    ExistingPeriodicWorkPolicy.KEEP, // KEEP: If there is an existing pending work with the same unique name,
                    // keep it. Otherwise insert the newly-specified work.
                    pushNotificationWorkRequestBuilder)

            // Log
            LoggerUtil.debugFromClass("Application","setupJobs","Job scheduled successfully: PushNotificationBackgroundService")

            // Setup constraints data
            val newsNotificationConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Setup request
            val newsNotificationWorkRequestBuilder = PeriodicWorkRequest.Builder(
                NewsBackgroundService::class.java,
                NewsBackgroundService.INTERVAL,
                TimeUnit.SECONDS)
                .setConstraints(newsNotificationConstraints)
                .build()

            // Schedule job to be executed on WorkManager
                WorkManager.getInstance(app).enqueueUniquePeriodicWork(
                    JobEnum.NEWS_BACKGROUND_SERVICE.toString(),
                    ExistingPeriodicWorkPolicy.KEEP, // KEEP: If there is an existing pending work with the same unique name,
                    // keep it. Otherwise insert the newly-specified work.
                    newsNotificationWorkRequestBuilder)

            // Log
            LoggerUtil.debugFromClass("Application","setupJobs","Job scheduled successfully: NewsBackgroundService")
    }

    private fun setupUpgradeRequest() {
        // Reset status to request upgrade
        appData.isUpgradeRequestShowed = false
    }

    private fun setupImageSizes() {
        // Setup image sizes
        appData.rectangularImageSizeList = AppUtil.getAllRectangularImageSizes()
        appData.squareImageSizeList = AppUtil.getAllSquareImageSizes()
        appData.newsRectangularImageSizeList = AppUtil.getAllNewsRectangularImageSizes()
    }

    /*
     * Preferência: Baixar apenas via WiFi
     */
    private fun setupNetworkPreference() {
        appData.isCurrentNetworkChoiceAsWifi = SharedDataHelper.getDownloadOnlyOnWifi()
    }

    /*
     * Preferência: Reprodução de Podcast e Audio Book apenas via WiFi
     */
    private fun setupAutoPlayOnlyOnWifiPreference() {
        appData.isCurrentAutoPlayOnlyOnWifi = SharedDataHelper.getAutoPlayOnlyOnWifi()
    }

    /*
     * Reader Settings
     */
    private fun setupReaderSettings() {
        // Runs on Dispatchers.IO, so appData.readerSettings may still be null right after onCreate
        // returns; readers must allow for that until this coroutine finishes.
        launch(Dispatchers.IO) {
            // Restore settings from local storage (if any)
            ReaderSettingsUtil.restoreFromLocal()

            // If restore was not necessary, start a standard reader setting
            if (appData.readerSettings == null) {
                appData.readerSettings = ReaderSettings.newInstance()

            // Se o APK for para a plataforma Claro, o tema da leitura padrao é Tema 1
            if (EnvironmentHelper.isClaro()) {
                appData.readerSettings?.theme = ReaderThemeEnum.THEME_1
            } else {
                appData.readerSettings?.theme = ReaderThemeEnum.THEME_2
            }
            }
        }
    }

    /**
     * Notification channels are specified by package.
     *
     * Each channel has a type of import that defines what will happen when the user receives a notification:
     *
     * - IMPORTANCE_MAX: Makes a sound and appears as a heads-up notification.
     * - IMPORTANCE_HIGH: Makes a sound and appears as a heads-up notification.
     * - IMPORTANCE_DEFAULT: Makes a sound.
     * - IMPORTANCE_LOW: Makes no sound.
     * - IMPORTANCE_MIN: No sound and does not appear in the status bar.
     */
    private fun setupNotificationChannels() {
        Logger.i("[Application : setupNotificationChannels]")

        // Create the NotificationChannels, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var mChannel = NotificationChannel(ChannelEnum.GENERAL.toString(), Kite.string.get(
                R.string.notification_channel_name_general_notification),NotificationManager.IMPORTANCE_DEFAULT)


            var notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists with the same ID leaves its user-changed
            // settings in place, so running this on every launch is harmless.
            notificationManager.createNotificationChannel(mChannel)

            mChannel = NotificationChannel(ChannelEnum.BACKGROUND_SERVICE.toString(), Kite.string.get(
                R.string.notification_channel_name_background_synchronisation),NotificationManager.IMPORTANCE_LOW)
            mChannel.enableVibration(false)
            mChannel.enableLights(false)
            // A pattern of one zero-length entry together with enableVibration(false) keeps these
            // silent channels from vibrating.
            mChannel.vibrationPattern = longArrayOf(0)
            mChannel.setSound(null,null)

            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)

            mChannel = NotificationChannel(ChannelEnum.DOWNLOAD_SERVICE.toString(), Kite.string.get(
                R.string.notification_channel_name_download),NotificationManager.IMPORTANCE_LOW)
            mChannel.enableVibration(false)
            mChannel.enableLights(false)
            mChannel.vibrationPattern = longArrayOf(0)
            mChannel.setSound(null,null)

            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)

            // The player channel uses IMPORTANCE_DEFAULT but has its sound cleared, so it is more
            // prominent than the LOW channels while still making no sound.
            mChannel = NotificationChannel(ChannelEnum.PLAYER_SERVICE.toString(), Kite.string.get(
                R.string.notification_channel_name_player),NotificationManager.IMPORTANCE_DEFAULT)
            mChannel.enableVibration(false)
            mChannel.enableLights(false)
            mChannel.vibrationPattern = longArrayOf(0)
            mChannel.setSound(null,null)

            notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    /*
     * Starts a service as a foreground service (on API 26+).
     */
    fun startServiceOrForegroundService(intent: Intent) {
        // ContextCompat.startForegroundService calls startService below API 26. Any exception,
        // including the platform's refusal to start a service from the background, is logged and
        // swallowed, so callers get no signal that the start failed.
        try {

            ContextCompat.startForegroundService(this, intent)
        } catch (e: Exception) {
            Logger.e("[Application : startServiceOrForegroundService] Failed to start service (startForegroundService)")
            e.printStackTrace()
        }
    }

    /*
     * Start all services used by the application to provide information,
     * synchronize and control consumption.
     */
    fun startAllServices() {
        Logger.d("[Application : startAllServices]")

        // Verify if services were already started
        if (appData.isAllServicesStarted) return

        // Set all services as enabled for future calls
        appData.isAllServicesStarted = true

        // Inicializar as bibliotecas de Analytics
        setupAnalyticsLibraries()

        // Inicializar a JobService (Background Jobs)
        setupJobs()

        // Atualizar dados da última solicitação de upgrade do aplicativo
        setupUpgradeRequest()
    }

    /*
     * Called by AppLifecycleListener class when App moves to foreground.
     */
    fun onMoveToForeground() {
        Logger.i("[Application : onMoveToForeground] App moved to foreground")
        // Atualizar status da aplicação
        appData.isAppInBackground = false
    }

    /*
     * Called by method AppLifecycleListener when App moves to background.
     */
    fun onMoveToBackground() {
        Logger.i("[Application : onMoveToBackground] App moved to background")
        // Atualizar status da aplicação
        appData.isAppInBackground = true

        // Informar o PlayerUtil sobre o estado desta aplicação para que possa enviar a notificação de 'Status do Player'
        PlayerUtil.onAppIsInBackground()
    }

    /**
     * onTerminate is called only on emulated processes, never on production devices, so no cleanup
     * should be placed here.
     */
    override fun onTerminate() {
        Logger.i("[Application : onTerminate] App terminated")

        super.onTerminate()
    }

    private fun initializeStrictMode() {
        // StrictMode is not enabled
    }

    /**
     * Check if Google Play Services are installed.
     */
    fun checkGooglePlayServices(act: Activity): Boolean {
        // Check app build
        if (!EnvironmentUtil.hasGooglePlayServices()) {
            return false
        }

        // Checked only when the build is one that ships with Google Play Services; other builds
        // report false without asking GoogleApiAvailability.
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(act)

        if (status != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                // REQUEST_GOOGLE_PLAY_SERVICES comes back as the request code in the activity's
                // result when the user resolves the problem from this dialog. getErrorDialog may
                // return null, so the dialog is shown only if one was created; the method returns
                // false either way.
                val dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    act,
                    status,
                    REQUEST_GOOGLE_PLAY_SERVICES
                )

                dialog?.show()
            } else {
                Logger.i("Application: O device não é suportado (Google Play Services).")
            }

            return false
        }

        return true
    }
}
