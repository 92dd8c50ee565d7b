/*
 * Shows NetPromotingScoreScreen inside a DialogFragment through a ComposeView, with its state in a
 * NetPromotingScoreViewModel scoped to this dialog. The screen's taps call the view model's
 * setRating and send. onCreate collects sent and, once it turns true, reports the rating to the
 * two analytics utils and dismisses the dialog.
 */
package br.com.brisatia.ubookapp.ui.nps.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import br.com.brisatia.ubookapp.ui.nps.composables.NetPromotingScoreScreen
import br.com.brisatia.ubookapp.ui.nps.viewmodels.NetPromotingScoreViewModel
import br.com.brisatia.ubookapp.utils.CleverTapUtils
import br.com.brisatia.ubookapp.utils.KochavaUtils

import kotlinx.coroutines.launch

/**
 * The NPS prompt over the main navigation (NetPromotingScoreScreen): a rating sent is stored and
 * posted as a "rate-nps" event, and the prompt closes.
 */
class NetPromotingScoreDialogFragment : DialogFragment() {

    lateinit var viewModel: NetPromotingScoreViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the dialog, so rating and sent survive recreation.
        viewModel = ViewModelProvider(this)[NetPromotingScoreViewModel::class.java]
        // The open is reported only on first creation, not on a recreation.
        if (savedInstanceState == null) {
            KochavaUtils.onNPSDialogOpened()
            CleverTapUtils.onNPSDialogOpened()
        }
        lifecycleScope.launch {
            // A StateFlow hands over its current value on collection, so a dialog recreated after
            // sending sees true at once.
            viewModel.sent.collect { sent ->
                if (sent) {
                    KochavaUtils.onNPSDialogFinished(viewModel.rating.value)
                    CleverTapUtils.onNPSDialogFinished(viewModel.rating.value)
                    dismiss()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                // collectAsState recomposes the screen each time rating changes.
                val rating by viewModel.rating.collectAsState()
                NetPromotingScoreScreen(rating, viewModel::setRating, viewModel::send)
            }
        }
    }

    companion object {
        /**
         * Shows the prompt when the "nps" event is due.
         */
        fun showIfDue(activity: FragmentActivity) {
            // isDue starts the seven-day wait on its first call, so the first check never shows
            // the prompt.
            if (NetPromotingScoreViewModel.isDue()) NetPromotingScoreDialogFragment().show(activity.supportFragmentManager, "nps")
        }
    }
}
