/*
 * Adds to the featured tabs adapter a custom tab view for kids screens, whose icon drawable is
 * looked up by name at runtime. The name joins listen or read, on or off, and the marketplace's
 * imageResourceByLanguage suffix. For example, the selected first tab resolves kids_listen_on_
 * followed by that suffix, and the view is inflated without a parent so the caller attaches it.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application

import com.brisatia.core.ApplicationCore

class KidsFeaturedFragmentTabsAdapter(fragment: Fragment) : FeaturedFragmentTabsAdapter(fragment) {

    // The icon depends only on the tab position and whether that tab is selected:
    // position 0 shows the "listen" icon, any other position the "read" icon.
    fun getTabView(context: Context, position: Int, selectedTabPosition: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.kids_custom_tab, null)
        val image = view.findViewById<ImageView>(R.id.tabImage)
        val marketplace = ApplicationCore.shared().marketplace
        val resources = Application.instance.resources
        val packageName = Application.instance.packageName
        // getIdentifier returns 0 when no drawable with that name exists in the package, so each
        // marketplace suffix needs all four listen/read on/off drawables.
        image.setImageResource(
                if (position == 0)
                    if (position == selectedTabPosition)
                        resources.getIdentifier("kids_listen_on_${marketplace.imageResourceByLanguage}", "drawable", packageName)
                    else
                        resources.getIdentifier("kids_listen_off_${marketplace.imageResourceByLanguage}", "drawable", packageName)
                else
                    if (position == selectedTabPosition)
                        resources.getIdentifier("kids_read_on_${marketplace.imageResourceByLanguage}", "drawable", packageName)
                    else
                        resources.getIdentifier("kids_read_off_${marketplace.imageResourceByLanguage}", "drawable", packageName)
        )

        // Set alignment
        val params = image.layoutParams as RelativeLayout.LayoutParams
        // The first tab's icon sits against its right edge and every other icon against its left
        // edge. This pulls the icons toward the boundary between the first tab and the next.
        if (position == 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }
        image.layoutParams = params
        return view
    }
}
