package br.com.brisatia.ubookapp.ui.featured

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.ui.Screens
import br.com.brisatia.ubookapp.ui.activity.MainNavigationActivity
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForTabPodcast
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.CustomerSystemService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.BackendServer

/** The podcast tab of the main navigation shows the backend stand-in's podcast page. */
@RunWith(RobolectricTestRunner::class)
class FeaturedTabTest {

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
    fun thePodcastTabShowsTheFeaturedPodcastPage() {
        val activity = Robolectric.buildActivity(MainNavigationActivity::class.java).setup().get()
        activity.bottomNavigation.selectedItemId = ItemNavigationEnum.PODCAST.ordinal
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.primaryNavigationFragment as FeaturedFragmentForTabPodcast

        // The page loads on the IO thread, then the list is filled on the main looper
        val deadline = System.currentTimeMillis() + 10000
        while (fragment.remoteDataLoadState == LoadStateEnum.LOADING && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(LoadStateEnum.LOADED, fragment.remoteDataLoadState)
        val list = fragment.list!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)

        val texts = ArrayList<String>()
        collect(list, texts)
        // The page's carousels by their titles, and a product of the second one by its cover's description
        assertTrue(texts.toString(), texts.contains("Podcasts"))
        assertTrue(texts.toString(), texts.contains("Vídeos e séries"))
        assertTrue(texts.toString(), texts.any { it.startsWith("Oficina de Desenho") })
    }

    /** The texts and content descriptions of a view tree. */
    private fun collect(view: View, into: ArrayList<String>) {
        if (view is TextView && view.text.isNotEmpty()) into.add(view.text.toString())
        view.contentDescription?.let { into.add(it.toString()) }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }
}
