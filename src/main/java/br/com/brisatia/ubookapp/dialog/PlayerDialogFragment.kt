/*
 * Shows a bottom-anchored dialog listing string options for one of three player dialog types
 * (sleep timer, playback speed or skip/rewind), all read from the arguments that newInstance
 * packs. onViewCreated sets up the window and the list, and picks which extra controls to show
 * from the type name. A tapped row sends only its position to the host's DialogListerner and then
 * closes the dialog. Between onStart and onStop the fragment is registered with EventBus, so
 * sleep-timer ticks and media position updates can write a remaining time as hh:mm:ss into the
 * countdown view. Subclasses may swap the layout through dialogLayout but must keep the same view
 * ids.
 */
package br.com.brisatia.ubookapp.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PlayerDialogAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerDialogEnum
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

open class PlayerDialogFragment : DialogFragment() {
    /**
     * Held only in memory, not in the arguments, so after the fragment is recreated it is null and
     * a row tap only dismisses the dialog.
     */
    private var listener: DialogListerner? = null

    fun setListener(listener: DialogListerner?) {
        this.listener = listener
    }
    var btClose: Button? = null
    /**
     * Three zero-padded fields for hours, minutes and seconds, shared by both event handlers;
     * hours above 99 print with more digits.
     */
    private val format = "%02d:%02d:%02d"

    /**
     * Set in onViewCreated only when the argument matches one of the three handled names;
     * otherwise it stays null and the adapter's non-null assertion throws.
     */
    private var dialogType: PlayerDialogEnum? = null
    private var dialogOptions:ArrayList<String>? = null

    companion object {
        /**
         * The enum travels by name and the keys must match those read back in onViewCreated, so
         * the values survive fragment recreation.
         */
        fun newInstance(dialogType: PlayerDialogEnum, title:String, dialogOptions:ArrayList<String>): PlayerDialogFragment {
            val args = Bundle()
            args.putString("dialogType",dialogType.name)
            args.putStringArrayList("dialogOptions",dialogOptions)
            args.putString("dialogTitle",title)
            val fragment =
                PlayerDialogFragment()
            fragment.arguments = args
            return fragment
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
        // Uses dialogLayout so a subclass can inflate another layout, which still needs every id
        // looked up below.
        return inflater.inflate(dialogLayout, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //fundo transparente, sem escurecer o restante da tela, ancorado embaixo
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.window?.attributes?.windowAnimations = R.style.AlertDialog_PlayerSpeed_Animation
        dialog?.window?.setGravity(Gravity.BOTTOM)
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme)

        btClose = view.findViewById(R.id.btClose)

        //config da recyclerview:
        val rvSpeedDialog =
            view.findViewById<View>(R.id.rvSpeed) as RecyclerView
        rvSpeedDialog.layoutManager = LinearLayoutManager(activity)
        val layoutParams = rvSpeedDialog.layoutParams
        // Sizes the list to the full screen width rather than to the dialog window.
        layoutParams.width = UIUtil.getScreenWidth().toInt()

        rvSpeedDialog.layoutParams = layoutParams

        //configuracao do título:
        val tvDialogTimeSleepTitle = view.findViewById<TextView>(R.id.tvDialogTitle)
        val dialogSleepLayoutContainer =
            view.findViewById<LinearLayout>(R.id.dialogSleepContainer)
        val btDisableSleepTimer =
            view.findViewById<Button>(R.id.btDisableSleepTimer)

        //pegando os dados da dialog
        val dialogType = arguments?.getString("dialogType")
        dialogOptions = arrayListOf()
        // Null when the argument is absent, and the adapter's non-null assertion then throws.
        dialogOptions = arguments?.getStringArrayList("dialogOptions")

        tvDialogTimeSleepTitle.text = arguments?.getString("dialogTitle")

        //tratar os respectivos ítens
        when (dialogType) {
            // The local string shadows the field; each branch copies the matching constant into
            // the field, and only the sleep timer shows the countdown container and the cancel
            // button.
            PlayerDialogEnum.TIME_TO_SLEEP.name -> {
                this.dialogType = PlayerDialogEnum.TIME_TO_SLEEP
                dialogSleepLayoutContainer.visibility = View.VISIBLE
                btDisableSleepTimer.visibility = View.VISIBLE
            }
            PlayerDialogEnum.PLAYBACK_SPEED.name -> {
                this.dialogType = PlayerDialogEnum.PLAYBACK_SPEED
                dialogSleepLayoutContainer.visibility = View.GONE
                btDisableSleepTimer.visibility = View.GONE
            }
            PlayerDialogEnum.SKIP_REWIND.name ->{
                this.dialogType = PlayerDialogEnum.SKIP_REWIND
                dialogSleepLayoutContainer.visibility = View.GONE
                btDisableSleepTimer.visibility = View.GONE
            }
        }

        //config do adapteer já da recyclerview previamente configurado.
        val adapter = PlayerDialogAdapter(
            requireContext(),
            dialogType = this.dialogType!!,
            dialogOptions = this.dialogOptions!!
        )
        rvSpeedDialog.adapter = adapter
        // The host gets only the adapter position, so it must map that back to the options list it
        // passed to newInstance.
        adapter.setListener(object : PlayerDialogAdapter.SpeedDialogListener {
            override fun onItemClick(v: View, position: Int) {
                this@PlayerDialogFragment.listener?.onItemClick(position)
                this@PlayerDialogFragment.dismiss()
            }
        })

        //ouvir o botao para cancelar o agendamento do sleep time
        btDisableSleepTimer?.setOnClickListener {
            // Cancels the timer and closes without calling the listener.
            PlayerUtil.cancelSleepTimer()
            dismiss()
        }

        btClose?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    interface DialogListerner {
        fun onItemClick(position: Int)
    }

    /**
     * POSTING runs this on the poster's thread, and it writes to a TextView, so events must be
     * posted from the main thread. Example: 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and
     * 3725 − 3720 = 5 seconds, shown as "01:02:05".
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventSleepTimerChanged(event: EventSleepTimerChanged) {
        val hms = String.format(
            format, TimeUnit.MILLISECONDS.toHours(event.millisUntilFinished),
            TimeUnit.MILLISECONDS.toMinutes(event.millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(event.millisUntilFinished)
            ),
            TimeUnit.MILLISECONDS.toSeconds(event.millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    event.millisUntilFinished
                )
            )
        )
        val text = "$hms"
        val tvDialogCountDown = view?.findViewById<TextView>(R.id.tvDialogCountDown)
        // Runs for every dialog type, since the handler never checks dialogType, so the layout
        // must contain tvDialogCountDown or the assertion throws.
        tvDialogCountDown!!.text = text
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerMediaDataChanged(event: EventPlayerMediaDataChanged) {
        val application = Application.instance
        // Only end-of-chapter sleep mode shows the time left in the chapter. Example: duration
        // 600,000 ms and position 450,000 ms leave 150,000 ms, shown as "00:02:30".
        if (application.playerData.sleepTimeEndChapterActive) {
            val timeDifferenceMillis = event.duration - event.currentPosition
            val tvDialogCountDown =
                view?.findViewById<TextView>(R.id.tvDialogCountDown)
            val hms = String.format(
                format, TimeUnit.MILLISECONDS.toHours(timeDifferenceMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeDifferenceMillis) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        timeDifferenceMillis
                    )
                ),
                TimeUnit.MILLISECONDS.toSeconds(timeDifferenceMillis) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        timeDifferenceMillis
                    )
                )
            )
            tvDialogCountDown!!.text = "$hms"
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop keeps the handlers inside the span when the
        // view exists, and pairs the calls so EventBus never sees a double registration.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Open so a subclass can supply its own layout with the same view ids.
     */
    protected open val dialogLayout: Int
        get() = R.layout.player_dialog_fragment
}
