/*
 * Closes any open progress dialog, then shows a success dialog with the storage title and the
 * clean-confirmation text.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite

internal suspend fun SettingsFragment.showStorageCleanSuccess() {
    UIUtil.hideProgressDialog()
    UIUtil.showSuccessDialog(requireActivity(),
        Kite.string.get(R.string.settings_storage_title),
        Kite.string.get(R.string.settings_storage_clean_confirm)
    )
}
