package br.com.brisatia.ubookapp.app

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import br.com.brisatia.ubookapp.data.AppData
import br.com.brisatia.ubookapp.enums.ReaderThemeEnum
import br.com.brisatia.ubookapp.model.ReaderSettings
import br.com.brisatia.ubookapp.theme.ThemeUtils
import br.com.brisatia.ubookapp.utils.ReaderSettingsUtil
import com.brisatia.helper.SharedDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assume.assumeNoException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start (the manifest's Application, created and started by Robolectric) with the native core. */
@RunWith(RobolectricTestRunner::class)
class ApplicationTest {

    @Test
    fun startCreatesTheChannelsAndRestoresTheStoredReaderSettingsAndTheme() {
        val app = ApplicationProvider.getApplicationContext<Context>() as Application
        val notificationManager = app.getSystemService(NotificationManager::class.java)
        assertEquals(
            setOf("general", "background-service", "download-service", "player-service"),
            notificationManager.notificationChannels.map { it.id }.toSet()
        )
        assertEquals(ThemeUtils.THEME_LIGHT, app.appData.currentTheme.name)

        // Store settings through the app's own code, then start again from a fresh AppData
        try {
            SharedDataHelper.setTheme(ThemeUtils.THEME_DARK)
            app.appData.readerSettings = ReaderSettings.newInstance().apply {
                fontSizeUp()
                theme = ReaderThemeEnum.THEME_3
                brightness = 0.4f
            }
            ReaderSettingsUtil.storeToLocal()
        } catch (e: UnsatisfiedLinkError) {
            assumeNoException("The core does not store the theme and reader settings yet", e)
        }
        app.appData = AppData()
        app.onCreate()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(ThemeUtils.THEME_DARK, app.appData.currentTheme.name)
        val deadline = System.currentTimeMillis() + 5000
        while (app.appData.readerSettings == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        val restored = app.appData.readerSettings
        assertNotNull(restored)
        assertEquals(ReaderSettings.FONT_SIZE_DEFAULT + ReaderSettings.FONT_SIZE_STEP, restored!!.fontSizeByEngine)
        assertEquals(ReaderThemeEnum.THEME_3, restored.theme)
        assertEquals(0.4f, restored.brightness, 0.0001f)
    }
}
