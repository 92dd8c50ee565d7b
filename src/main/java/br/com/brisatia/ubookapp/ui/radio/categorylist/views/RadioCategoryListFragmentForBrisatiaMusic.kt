/*
 * Hides the logo of the parent radio category list and shows a left account button instead. The
 * button is tinted with the current theme's toolbar icon color and opens the account screen. The
 * toolbar is then set up with an empty title.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.views

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.core.view.isVisible
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import com.cioccarellia.kite.Kite

class RadioCategoryListFragmentForBrisatiaMusic : RadioCategoryListFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ivLogo?.isVisible = false
        // If the layout has no btAccountLeft view, the whole apply block is skipped.
        view.findViewById<ImageButton>(R.id.btAccountLeft)?.apply {
            isVisible = true

            setColorFilter(Kite.color[Application.instance.appData.currentTheme.toolbarIconColor])
            setOnClickListener { AppUtil.goToAccountActivity(activity) }
        }
        setupToolbar("")
    }

    companion object {
        fun newInstance(): RadioCategoryListFragmentForBrisatiaMusic {
            return RadioCategoryListFragmentForBrisatiaMusic()
        }
    }
}
