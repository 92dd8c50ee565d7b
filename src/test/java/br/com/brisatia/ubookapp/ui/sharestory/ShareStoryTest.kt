/*
 * Covers sharing a product to stories from the share sheet under Robolectric, with a BackendServer
 * for each test and a logged-in account. The test shows ShareFragment over a main activity and
 * picks an entry of its list dialog. It then builds ShareStoryForProductActivity from the started
 * intent and drives its Compose screen through the empty compose rule. The outcome is the intent
 * that screen starts, checked together with the files it points to in the temporary share-to-story
 * folder.
 */
package br.com.brisatia.ubookapp.ui.sharestory

import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import br.com.brisatia.ubookapp.model.ShareStoryItem.ShareStoryItemType
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.share.views.ShareFragment
import br.com.brisatia.ubookapp.ui.sharestory.product.views.ShareStoryForProductFragment
import br.com.brisatia.ubookapp.ui.sharestory.product.views.activity.ShareStoryForProductActivity
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.BackendServer
import java.io.File

/** Sharing a product to stories from the app's share sheet, against the backend stand-in (its cover). */
@RunWith(RobolectricTestRunner::class)
class ShareStoryTest {

    /**
     * An empty compose rule hosts no activity of its own; it finds Compose nodes in the activities
     * that Robolectric builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Screens.start()
        assertTrue(CustomerSystemService.login("ana@exemplo.test", "senha123", "android").response.success)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun instagramStoriesOfAPodcastStartTheSocialAppWithTheStoryFiles() {
        val podcast = ProductSystemService.get(201, true, CustomerHelper.getToken()).product
        val host = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
        // Shown as a dialog on the main activity's fragment manager.
        ShareFragment.newInstance(podcast).show(host.supportFragmentManager, "share")
        // Idling shows the dialog; its list item at position 2, the third entry, then starts the
        // stories screen.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2L)

        val screen = Robolectric.buildActivity(ShareStoryForProductActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Index of the first image background among the view model's items; -1 if there is none,
        // which would make the lookup below search for "Fundo 0" and fail.
        val picture = (screen.currentFragment as ShareStoryForProductFragment).viewModel.listData.value.indexOfFirst { it.type == ShareStoryItemType.IMAGE }
        // Backgrounds are labelled from 1, so index 0 maps to "Fundo 1".
        compose.onNodeWithContentDescription("Fundo ${picture + 1}").performClick()
        compose.onNodeWithText("Compartilhar").performClick()

        // The social app is not here: the started intent is the end, with the picture as its data
        // and the podcast's cover as the sticker, both written to the story's folder
        Screens.await { shadowOf(screen).peekNextStartedActivity() != null }
        val story = shadowOf(screen).nextStartedActivity
        assertEquals("com.instagram.share.ADD_TO_STORY", story.action)
        assertEquals("image/*", story.type)
        val folder = EnvironmentHelper.getTempFilePath("share-to-story")
        // The background picture is passed as the intent's data under a fixed file name.
        assertEquals("bg-asset-image.png", story.data!!.lastPathSegment)
        assertTrue(File(folder, "bg-asset-image.png").length() > 0)
        // getParcelableExtra with only a key is deprecated on newer API levels, hence the
        // suppression.
        @Suppress("DEPRECATION")
        val sticker = story.getParcelableExtra<Uri>("interactive_asset_uri")!!
        assertTrue(File(folder, sticker.lastPathSegment!!).length() > 0)
    }
}
