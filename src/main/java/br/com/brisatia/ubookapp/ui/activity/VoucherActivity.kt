/*
 * Hosts the voucher fragment through the base activity, with no extras or arguments.
 */
package br.com.brisatia.ubookapp.ui.activity

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.VoucherFragment

/**
 * The voucher screen (VoucherFragment), opened from the settings.
 */
class VoucherActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment = VoucherFragment.newInstance()
}
