/*
 * Listener for the skip dialog that turns a tapped row into a forward or rewind amount: the option
 * text at that position goes to the player fragment's handler, both as text and parsed as an Int.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.dialog.PlayerDialogFragment
import br.com.brisatia.ubookapp.enums.ForwardRewindEnum

import java.util.ArrayList

class SkipRewindDialogListener(private val forwardRewindEnum: ForwardRewindEnum,
                               private val fragment: PlayerFragment,
                               private val forwardRewindOptions: ArrayList<String>) : PlayerDialogFragment.DialogListerner {

    override fun onItemClick(position: Int) {
        // Any value other than FORWARD is sent as REWIND. An option "30" is sent as 30; text that
        // is not a number makes toInt throw NumberFormatException, and a position out of range
        // throws IndexOutOfBoundsException.
        if (forwardRewindEnum == ForwardRewindEnum.FORWARD) {
            fragment.handleForwardRewindMenuClick(
                    selectedText = forwardRewindOptions[position],
                    selectValue = forwardRewindOptions[position].toInt(),
                    forwardRewindEnum = ForwardRewindEnum.FORWARD)
        } else {
            fragment.handleForwardRewindMenuClick(
                    selectedText = forwardRewindOptions[position],
                    selectValue = forwardRewindOptions[position].toInt(),
                    forwardRewindEnum = ForwardRewindEnum.REWIND)
        }
    }
}
