/*
 * Gathers device, app-package and screen facts from the Application singleton into DeviceData and
 * InitializationData records, and answers brand-dependent feature questions. Those answers combine
 * EnvironmentHelper brand checks with marketplace and customer state read from ApplicationCore and
 * CustomerHelper. getDeviceData calls the other getters in turn, so each getter's fallback (an
 * empty string or zero) flows into that record. The flag methods keep no state of their own and
 * re-read the helpers on every call, so their results follow whatever brand, marketplace or
 * customer is current. Application.getInstance() must be available before any method here runs.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import androidx.core.content.pm.PackageInfoCompat

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper

import java.util.Locale

object EnvironmentUtil {

    /*
        Android Id
     */

    fun getAndroidId(): String {
        // The elvis turns a null from the settings provider into an empty string, so both branches
        // below yield non-null text and the method never returns null.
        val androidId = Settings.Secure.getString(Application.getInstance().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return if (TextUtils.isEmpty(androidId)) "" else androidId
    }

    /*
        IMEI
     */

    fun getIMEI(): String {
        return ""
    }

    /*
        System Version
     */

    fun getFormattedSystemVersion(): String {
        // Combines the release string and the integer SDK level, e.g. release "13" and SDK 33 give
        // "Android 13 (API 33)".
        return String.format("Android %s (API %s)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT)
    }

    /**
     * Can throw PackageManager.NameNotFoundException, which the two version getters below catch
     * and replace with their initial values.
     */
    private fun getPackageInfo(): PackageInfo {
        val context = Application.getInstance()
        val pm = context.packageManager
        // The PackageInfoFlags overload exists only from API 33, so older levels take the int-flag
        // call. Flags of 0 request no optional sections, only base fields such as the version name
        // and code.
        return if (Build.VERSION.SDK_INT >= 33) {
            pm.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(context.packageName, 0)
        }
    }

    @Suppress("DEPRECATION")
    fun getAppVersionName(): String {
        var versionName = ""
        // If the lookup throws NameNotFoundException, the stack trace is printed and the empty
        // initial value is returned.
        try {
            versionName = getPackageInfo().versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    fun getAppVersionCode(): Long {
        var versionCode: Long = 0
        try {
            // PackageInfoCompat returns the version code as a Long on every API level; on a lookup
            // failure the result stays 0, which getDeviceData then sends as "0".
            versionCode = PackageInfoCompat.getLongVersionCode(getPackageInfo())
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    /*
        Screen Size
     */

    fun getScreenWidth(): Int {
        return Application.getInstance().resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(): Int {
        return Application.getInstance().resources.displayMetrics.heightPixels
    }

    fun getScreenScale(): Float {
        return Application.getInstance().resources.displayMetrics.density
    }

    /*
        Current Telephone Region
     */

    fun getCurrentRegionCode(): String {
        // The network country comes first. If it is empty, or the service lookup or cast throws,
        // the default locale's country is used instead.
        var regionCode: String
        try {
            val mTelephonyManager = Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val networkCountry = mTelephonyManager.networkCountryIso
            // Lower-casing with Locale.US keeps the result independent of the device language,
            // e.g. "BR" becomes "br"; the fallback path below does the same.
            regionCode = networkCountry.lowercase(Locale.US)
            if (!TextUtils.isEmpty(regionCode)) {
                return regionCode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        regionCode = Locale.getDefault().country
        return regionCode.lowercase(Locale.US)
    }

    /*
        App Name
     */

    fun getAppName(): String {
        val context = Application.getInstance()
        // The null-safe chain yields an empty string when applicationInfo or its label is missing.
        val appName = context.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: ""
        return appName
    }

    /*
        App Store Name
     */

    fun getAppStoreName(): String {
        return "google"
    }

    /*
        Device Data
     */

    fun getDeviceData(): DeviceData {
        // Arguments are positional and must follow DeviceData's constructor order. Width and
        // height are widened to Float, while scale is already the display density.
        return DeviceData(
            getAndroidId(),
            Build.MODEL,
            "Android",
            getFormattedSystemVersion(),
            Build.DEVICE,
            Build.DEVICE,
            getAppVersionCode().toString(),
            getAppVersionName(),
            getAppName(),
            getScreenWidth().toFloat(),
            getScreenHeight().toFloat(),
            getScreenScale(),
            "android",
            Locale.getDefault().language,
            getIMEI(),
            getCurrentRegionCode(),
            getAppStoreName()
        )
    }

    /*
        Initialization Data
     */

    fun getInitializationData(): InitializationData {
        // The isEmpty guards pass an empty string instead of null or empty text into the
        // positional InitializationData constructor.
        val storePath = Application.getInstance().filesDir.absolutePath
        val packageName = Application.getInstance().packageName
        return InitializationData(
            if (TextUtils.isEmpty(packageName)) "" else packageName,
            "brisatiaNews",
            if (TextUtils.isEmpty(storePath)) "" else storePath,
            0,
            false
        )
    }

    /*
        Application settings for Brand
     */

    fun isLicenceOnlyApp(): Boolean {
        return EnvironmentHelper.isUreader()
    }

    fun canShowPlayerDetails(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canShareContent(): Boolean {
        // False for Ureader and Volkswagen builds, true for every other brand.
        return !EnvironmentHelper.isUreader() && !EnvironmentHelper.isVolkswagen()
    }

    fun canReadContent(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canShowNewsDetails(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canShowNewsLeftSide(): Boolean {
        // True only for Volkswagen or Brisatia Jornais builds.
        return EnvironmentHelper.isVolkswagen() || EnvironmentHelper.isBrisatiaJornais()
    }

    fun canApplyEqualSpacing(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun canUseDRM(): Boolean {
        return EnvironmentHelper.isBrisatia()
    }

    fun hasGooglePlayServices(): Boolean {
        return !EnvironmentHelper.isVolkswagen()
    }

    fun showDownloadWhenCannotAccess(): Boolean {
        // Claro is checked first, so it gets false; otherwise the result is true for every brand
        // except Ureader.
        if (EnvironmentHelper.isClaro()) return false

        return !EnvironmentHelper.isUreader()
    }

    fun showAddToMyProductsWhenCannotAccess(): Boolean {
        // Same outcome as showDownloadWhenCannotAccess: false for Claro and Ureader, true for the
        // others.
        if (EnvironmentHelper.isClaro()) return false

        return !EnvironmentHelper.isUreader()
    }

    fun hasAddToFavorite(): Boolean {
        // False for Claro and Brisatia Go, true for every other brand.
        if (EnvironmentHelper.isClaro()) return false

        return !EnvironmentHelper.isBrisatiaGo()
    }

    fun hasAppRating(): Boolean {
        // True only for Claro builds.
        if (EnvironmentHelper.isClaro()) return true

        return false
    }

    fun hasDigitalLicenses(): Boolean {
        // Both this and the next method are true for Brisatia Go, Brisatia, Ureader and Claro.
        if (EnvironmentHelper.isBrisatiaGo() || EnvironmentHelper.isBrisatia() || EnvironmentHelper.isUreader()) return true

        if (EnvironmentHelper.isClaro()) return true

        return false
    }

    fun hasBundleDigitalLicensesCheckOnProductDetails(): Boolean {
        if (EnvironmentHelper.isBrisatiaGo() || EnvironmentHelper.isBrisatia() || EnvironmentHelper.isUreader()) return true

        if (EnvironmentHelper.isClaro()) return true

        return false
    }

    fun hasPremiumAvailableOnlyLabel(product: Product): Boolean {
        // True only when all four hold: not Ureader, not Brisatia Go, no active subscription and the
        // product is not a podcast.
        return !EnvironmentHelper.isUreader() && !EnvironmentHelper.isBrisatiaGo() && !CustomerHelper.subscriptionActive() && !ProductHelper.isPodcastType(product)
    }

    fun showSubscriptionIfCannotAccessProduct(): Boolean {
        // True for every brand except Brisatia Go; showSubscriptionIfCannotDownloadProduct gives
        // the same result.
        return !EnvironmentHelper.isBrisatiaGo()
    }

    fun showDeniedAccessDialog(): Boolean {
        // True only for Claro builds.
        if (EnvironmentHelper.isClaro()) return true

        return false
    }

    fun showSubscriptionIfCannotDownloadProduct(): Boolean {
        return !EnvironmentHelper.isBrisatiaGo()
    }

    fun canShowTelCelLoginButton(): Boolean {
        // Both must hold: a Brisatia build and the marketplace id "mx".
        return EnvironmentHelper.isBrisatia() && ApplicationCore.shared().marketplace.marketplaceId == "mx"
    }

    fun showBtAccountRight(): Boolean {
        // True only for Volkswagen builds.
        if (EnvironmentHelper.isVolkswagen()) return true

        return false
    }

    fun showBtAccountLeft(): Boolean {
        // Returns false for Brisatia Music and Brisatia Jornais, and true for all other brands.
        if (EnvironmentHelper.isBrisatiaMusic()) return false
        if (EnvironmentHelper.isBrisatiaJornais()) return false

        return !EnvironmentHelper.isBrisatiaJornais()
    }

    fun showMediaTypeicon(): Boolean {
        return !EnvironmentHelper.isClaro()
    }

    fun showBtExploreOnMainFeaturedFragment(item: ItemNavigationEnum?): Boolean {
        // Brisatia News and Brisatia Jornais always get true; other brands need both flags on the
        // current marketplace, e.g. radio true with news false gives false.
        val hasRadioContent = ApplicationCore.shared().marketplace.hasRadioContent
        val hasNewsContent = ApplicationCore.shared().marketplace.hasNewsContent

        if (EnvironmentHelper.isBrisatiaNews()) return true
        if (EnvironmentHelper.isBrisatiaJornais()) return true

        return hasRadioContent && hasNewsContent
    }

    fun showAccountOptionsMyBooks (): Boolean {
        // Reads the current customer from ApplicationCore on each call, so the answer follows that
        // customer's hasPurchasedLicenses flag.
        val customer = ApplicationCore.shared().customer
        if (customer.hasPurchasedLicenses) return true

        return false
    }

    fun showAccountOptionsManageSubscriptions (): Boolean {
        // Claro and Brisatia Jornais are excluded before any subscription check; otherwise the
        // result is true as soon as any of the four settings options below would be shown.
        if (EnvironmentHelper.isClaro()) return false
        if (EnvironmentHelper.isBrisatiaJornais()) return false

        if (showSettingsOptionsCancelSubscription()) return true
        if (showSettingsOptionsIabSubscription()) return true
        if (showSettingsOptionsSubscriptionDetails()) return true
        if (showSettingsOptionsVoucherSubscription()) return true

        return false
    }

    fun showSettingsOptionsPlayerSettings (): Boolean {
        // False for Claro Ebooks and Ureader builds, true for the others.
        if (EnvironmentHelper.isClaroEbooks()) return false

        return !EnvironmentHelper.isUreader()
    }

    fun showAccountBackButton (): Boolean {
        // True for News, Music, Kids and Claro builds, or for any brand whose current marketplace
        // has radio content.
        if (EnvironmentHelper.isBrisatiaNews()) return true
        if (EnvironmentHelper.isBrisatiaMusic()) return true
        if (EnvironmentHelper.isBrisatiaKids()) return true
        if (EnvironmentHelper.isClaro()) return true
        if (ApplicationCore.shared().marketplace.hasRadioContent) return true

        return false
    }

    fun showSettingsOptionsSubscriptionDetails (): Boolean {
        if (CustomerHelper.subscriptionActive()) return true

        return false
    }

    fun showSettingsOptionsIabSubscription (): Boolean {
        if (ApplicationCore.shared().marketplace.hasGoogleSubscription) return true

        return false
    }

    fun showSettingsOptionsVoucherSubscription (): Boolean {
        if (ApplicationCore.shared().marketplace.hasVoucherSubscription) return true

        return false
    }

    fun showSettingsOptionsCancelSubscription (): Boolean {
        // Needs a subscription on record (hasSubscription, whereas the details option uses
        // subscriptionActive) and a brand other than Claro or Brisatia Jornais.
        return CustomerHelper.hasSubscription() && !EnvironmentHelper.isClaro() && !EnvironmentHelper.isBrisatiaJornais()
    }

    fun useCustomShare (): Boolean {
        if (EnvironmentHelper.isBrisatia()) return true

        return false
    }

    fun loginHasOnlyEmailHint (): Boolean {
        return EnvironmentHelper.isClaro()
    }

    fun forcePortraitScreenOrientation (): Boolean {
        // The result is a constant true, whatever the brand or device.
        return true
    }
}
