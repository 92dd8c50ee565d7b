/*
 * Shows a featured page picked by a numeric layout id, under a toolbar with a back button.
 * newInstance stores the id in the arguments under "pageLayoutId", onGetArguments copies it into
 * pageLayoutId, and getFeaturedData uses it to look up the layout's remote config version and then
 * fetch the page. setToolbarLayout styles the toolbar from a header behavior string.
 */
package br.com.brisatia.ubookapp.ui.news.views

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.FeaturedDataResponseItem
import br.com.brisatia.ubookapp.ui.fragment.BaseFeaturedFragment
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil

import com.cioccarellia.kite.Kite
import com.brisatia.systemservice.FeaturedSystemService

class FeaturedFragmentForId : BaseFeaturedFragment() {
	/**
	 * Stays 0 until onGetArguments runs, so a fetch made before that would ask for id 0.
	 */
	var pageLayoutId: Long = 0

	companion object {
		fun newInstance(pageLayoutId: Long): FeaturedFragmentForId {
			val navFragment = FeaturedFragmentForId()
			val args = Bundle()
			args.putLong("pageLayoutId", pageLayoutId)
			navFragment.arguments = args
			return navFragment
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Starts with an empty title; in the non-overlay case setToolbarLayout writes the title
		// into tvTitle.
		setupToolbar("")
		showToolbarBackButton(true)
		setHasOptionsMenu(true)
	}

	override fun getFeaturedData(): FeaturedDataResponseItem {
		// The remote config lookup is keyed by the id as text, so id 42 becomes "42"; the version
		// it returns is sent with the id to the service.
		val remoteConfigFileVersion = FirebaseRemoteConfigUtil.getCurrentRemoteConfigForLayout(pageLayoutId.toString())
		val serviceResponse =
			FeaturedSystemService.getDataById(pageLayoutId, remoteConfigFileVersion)

		return FeaturedDataResponseItem(
			serviceResponse.response,
			serviceResponse.list,
			serviceResponse.title,
			serviceResponse.headerBehavior
		)
	}

	override fun setToolbarLayout(headerBehavior: String, title: String?) {
		// Only the exact string "overlay" makes the toolbar transparent so content shows beneath
		// it; any other value shows the title and shifts the content down.
		if (headerBehavior == "overlay") {
			toolbar?.setBackgroundColor(Kite.color[R.color.transparent].toInt())
		} else {
			view?.findViewById<TextView>(R.id.tvTitle)?.text = title ?: ""
			view?.findViewById<RelativeLayout>(R.id.shadowEffectLayout)?.isVisible = false
			val toolbarLayoutParams = view?.findViewById<Toolbar>(R.id.toolbar)?.layoutParams
			val contentView = view?.findViewById<RelativeLayout>(R.id.contentView)
			// Push the content below the toolbar when its height is known
			val contentRvLayoutParams = (contentView?.layoutParams as RelativeLayout.LayoutParams).apply {
				// Sets only the top margin, to the toolbar's layout height; left, right and bottom
				// margins are reset to 0.
				toolbarLayoutParams?.height?.let { setMargins(0, it, 0, 0) }
			}
			contentView?.layoutParams = contentRvLayoutParams
		}
	}

	override fun onGetArguments(arguments: Bundle) {
		super.onGetArguments(arguments)
		// Bundle.getLong returns 0 when the key is absent.
		pageLayoutId = arguments.getLong("pageLayoutId")
	}

	@LayoutRes
	override fun getFragmentLayout(): Int = R.layout.fragment_featured_for_id
}
