/*
 * Base for activities built around one fragment container. onCreate sets the view from
 * createContentView and adds getFragmentInstance, unless the state is being restored or
 * isFragmentReady returns false. It then registers a back callback that asks the top fragment
 * first, then the back stack, and finishes the activity last. Subclasses may change the view, but
 * it must still hold R.id.fragment_placeholder, which both currentFragment and
 * showFragmentInstance look up.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment

/**
 * Hosts one fragment, getFragmentInstance(), in R.id.fragment_placeholder; fragments pushed on top
 * of it (UtilKotlin.addFragment) go to the same container. Back and home go to the fragment on top.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getFragmentInstance(): BaseFragment

    val currentFragmentManager: FragmentManager
        get() = supportFragmentManager

    /**
     * The fragment on top of the container.
     */
    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_placeholder)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createContentView())
        // After a recreation the fragment manager restores the fragments itself
        if (savedInstanceState == null && isFragmentReady()) showFragmentInstance()
        // Registered with this activity as its lifecycle owner, so it is removed when the activity
        // is destroyed; it is enabled from the start.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragment = currentFragment
                when {
                    // A BackStackFragment handles back itself, even when the back stack has
                    // entries.
                    fragment is BackStackFragment -> fragment.onBackPressed()
                    // Example: with one pushed fragment, back pops it; with no entries, the
                    // activity finishes.
                    supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
                    else -> finish()
                }
            }
        })
    }

    /**
     * Whether getFragmentInstance() can be shown when the activity is created; an activity that first
     * fetches what its fragment shows adds it itself later.
     */
    protected open fun isFragmentReady(): Boolean = true

    protected fun showFragmentInstance() {
        val fragment = getFragmentInstance()
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_placeholder, fragment)
            .setPrimaryNavigationFragment(fragment)
            .commitNow()
    }

    /**
     * The activity's view: the fragment container.
     */
    protected open fun createContentView(): View = FrameLayout(this).apply { id = R.id.fragment_placeholder }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home goes to the fragment first, and acts as back only when the fragment does not
            // return true.
            if ((currentFragment as? BaseFragment)?.onHomeButtonPressed() != true) onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
