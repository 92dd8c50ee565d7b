/*
 * Hosts RadioCategoryDetailsFragment for a single category, which travels in the intent as a
 * Parcelable under a private key.
 */
package br.com.brisatia.ubookapp.ui.radio.details.activity

import android.content.Context
import android.content.Intent
import androidx.core.content.IntentCompat
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.radio.details.views.RadioCategoryDetailsFragment
import com.brisatia.domain.RadioCategory

/**
 * A radio category's channels (RadioCategoryDetailsFragment), opened with AppUtil.goToRadioCategoryDetails.
 */
class RadioCategoryDetailsActivity : BaseActivity() {

    /**
     * The extra is required: the !! throws when the intent carries no category, for example when
     * it was not built with newIntent.
     */
    override fun getFragmentInstance(): BaseFragment =
        RadioCategoryDetailsFragment.newInstance(IntentCompat.getParcelableExtra(intent, EXTRA_CATEGORY, RadioCategory::class.java)!!)

    companion object {
        private const val EXTRA_CATEGORY = "category"

        // The category is stored under EXTRA_CATEGORY, the key getFragmentInstance reads back.
        fun newIntent(context: Context, category: RadioCategory): Intent =
            Intent(context, RadioCategoryDetailsActivity::class.java).putExtra(EXTRA_CATEGORY, category)
    }
}
