/*
 * Shows a fixed list of player actions: download is always first, and share is added second only
 * when EnvironmentUtil.canShareContent() allows it. The list is built in onViewCreated from icons
 * and string resources and handed to PlayerOptionsDialogAdapter. A tapped row sends its position
 * to the host's PlayerOptionsListener and closes the dialog, so the host reads position 0 as
 * download and 1 as share.
 */
package br.com.brisatia.ubookapp.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PlayerOptionsDialogAdapter
import br.com.brisatia.ubookapp.model.DialogOptions
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.cioccarellia.kite.Kite

class PlayerOptionsDialogFragment : DialogFragment() {
    /**
     * Kept only in memory, so after recreation it is null and a tap just dismisses.
     */
    private var listener: PlayerOptionsListener? = null

    fun setListener(listener: PlayerOptionsListener?) {
        this.listener = listener
    }

    companion object {
        /**
         * Takes no arguments because every option is built in onViewCreated.
         */
        fun newInstance(): PlayerOptionsDialogFragment {
            return PlayerOptionsDialogFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_player_options, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //fundo transparente para o dialog
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)

        //recycler view config
        val rvDialogOptions =
            view.findViewById<View>(R.id.rvDialogOptions) as RecyclerView
        rvDialogOptions.layoutManager = LinearLayoutManager(activity)

        //NORMAL DIALOG
        val dialogOptions1 = DialogOptions()
        dialogOptions1.icon = R.drawable.ic_player_download
        dialogOptions1.title = Kite.string.get(R.string.player_option_download)

        val dialogOptions2 = DialogOptions()
        dialogOptions2.icon = R.drawable.ic_player_share
        dialogOptions2.title = Kite.string.get(R.string.player_option_share)

        // Insertion order fixes the positions the listener receives: download at 0, share at 1.
        val listDialog: ArrayList<DialogOptions> = ArrayList()
        listDialog.add(dialogOptions1)

        // When sharing is not allowed the list holds a single item, so position 1 never occurs.
        if (EnvironmentUtil.canShareContent()) {

            //adicionar o dialog de compartilhamento pois este pode compartilhar.
            listDialog.add(dialogOptions2)
        }

        //config da recycler view:
        val adapter = PlayerOptionsDialogAdapter(listDialog)
        rvDialogOptions.adapter = adapter

        //set do listener
        adapter.setListener(object : PlayerOptionsDialogAdapter.PlayerOptionsListener {
            // Forwards the position before dismissing, so the host acts while the fragment is
            // still attached.
            override fun onItemClick(v: View, position: Int) {
                this@PlayerOptionsDialogFragment.listener?.onItemClick(position)
                this@PlayerOptionsDialogFragment.dismiss()
            }
        })
    }

    /**
     * Receives the index into the option list built above.
     */
    interface PlayerOptionsListener {
        fun onItemClick(position: Int)
    }
}
