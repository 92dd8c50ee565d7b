/*
 * Builds two variants of a dialog on one shared black layout. InfoDialog shows only a title, a
 * message and a close icon. AlertDialog offers chained setters that tint, label and wire up to
 * three buttons. Each builder resolves its views through findView in property initializers, so
 * every later call acts on those same references. Every AlertDialog setter returns the builder, so
 * calls chain in any order, and each button click runs the caller's callback and then hides the
 * dialog.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite

class SimpleBlackDialog: CustomDialog() {

    /**
     * Turns the shared layout into a read-only notice, leaving the close icon as the only visible
     * control.
     */
    class InfoDialog(context: Context) : DialogBuilder<InfoDialog>(context) {

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout_simple_black
        }

        /**
         * Every lookup is nullable, so each use goes through ?. and does nothing when the layout
         * lacks that id.
         */
        private var dialogTitle: TextView? = findView(R.id.dialog_title)
        private var dialogBody: RelativeLayout? = findView(R.id.dialog_body)
        private var dialogMessage: TextView? = findView(R.id.dialog_message)
        private var btClose: ImageView? = findView(R.id.dialog_bt_close)
        private var positiveButton: Button? = findView(R.id.btDialogOk)
        private var negativeButton: Button? = findView(R.id.btDialogNO)

        private var separator1: RelativeLayout? = findView(R.id.view1)
        private var separator2: RelativeLayout? = findView(R.id.view2)

        /**
         * This block relies on the property initializers above having already run, which holds
         * because it is declared after them.
         */
        init {

            dialogTitle?.setGravity(2)
            dialogTitle?.let { title ->
                val params = title.layoutParams as ViewGroup.LayoutParams
                // Stretching the title to full width lets the gravity set above act across the
                // whole dialog rather than inside a text-sized box.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                title.layoutParams = params
            }

            dialogMessage?.setGravity(2)
            dialogMessage?.let { message ->
                val params = message.layoutParams as ViewGroup.LayoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                message.layoutParams = params
            }

            btClose?.visibility = View.VISIBLE
            // Closing is the only way out of this variant, since the buttons and separators are
            // all hidden below.
            btClose?.setOnClickListener {
                this@InfoDialog.hide()
            }

            positiveButton?.visibility = View.GONE
            negativeButton?.visibility = View.GONE
            separator1?.visibility = View.GONE
            separator2?.visibility = View.GONE
        }
    }

    class AlertDialog(context: Context) : DialogBuilder<AlertDialog>(context) {

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout_simple_black
        }

        private var positiveButton: Button? = findView(R.id.btDialogOk)
        private var negativeButton: Button? = findView(R.id.btDialogNO)
        private var neutralButton: Button? = findView(R.id.btDialogNeutral)
        private var dialogBody: RelativeLayout? = findView(R.id.dialog_body)
        private var dialogMessage: TextView? = findView(R.id.dialog_message)

        /**
         * Passing false hides the message. Passing true changes nothing, so a message hidden
         * earlier stays hidden.
         */
        fun setDialogMessage(show: Boolean): AlertDialog{
            if(!show) {
                dialogMessage?.visibility = View.GONE
            }
            return this
        }

        fun setDialogBodyBackgroundColor(@ColorRes id: Int): AlertDialog{
            // SRC_IN keeps the drawable's shape and alpha and replaces its colors with the
            // resolved color. Nothing happens when the view or its background is null.
            dialogBody?.background?.apply {
                this.colorFilter = PorterDuffColorFilter(Kite.color.get(id), PorterDuff.Mode.SRC_IN)
            }

            return this
        }

        fun setPositiveButtonClick(selectedYes:() -> Unit): AlertDialog {
            // The callback runs before hide(). Calling this setter again replaces the earlier
            // listener.
            positiveButton?.setOnClickListener {
                selectedYes()
                hide()
            }

            return this
        }

        fun setNegativeButtonClick(selectedNo:() -> Unit): AlertDialog {
            negativeButton?.setOnClickListener {
                selectedNo()
                hide()
            }

            return this
        }

        fun setNeutralButtonClick(selectedNeutral:() -> Unit): AlertDialog {
            neutralButton?.setOnClickListener {
                selectedNeutral()
                hide()
            }

            return this
        }

        fun setPositiveButtonBackgroundColor(@ColorRes buttonBackground: Int): AlertDialog {
            positiveButton?.background?.apply{
                this.colorFilter = PorterDuffColorFilter(Kite.color.get(buttonBackground), PorterDuff.Mode.SRC_IN)
            }
            return this
        }

        fun setPositiveButtonTextColor(@ColorRes textColor: Int): AlertDialog {
            positiveButton?.setTextColor(Kite.color.get(textColor))
            return this
        }

        /**
         * Setting the text is what makes the positive button visible. Its color setters leave
         * visibility alone.
         */
        fun setPositiveButtonText(text: String): AlertDialog{

            positiveButton?.apply {
                this.text = text
                visibility = View.VISIBLE
            }
            return this
        }



        fun setNegativeButtonBackgroundColor(@ColorRes buttonBackground: Int): AlertDialog {
            negativeButton?.background?.apply{
                this.colorFilter = PorterDuffColorFilter(Kite.color.get(buttonBackground), PorterDuff.Mode.SRC_IN)
            }
            return this
        }

        /**
         * Setting this label does not show the negative button. Only setNegativeButtonTextColor
         * makes it visible.
         */
        fun setNegativeButtonText(text: String): AlertDialog{

            negativeButton?.apply {
                this.text = text
            }
            return this
        }

        fun setNegativeButtonTextColor(@ColorRes textColor: Int): AlertDialog {
            negativeButton?.setTextColor(Kite.color.get(textColor))
            negativeButton?.visibility = View.VISIBLE

            return this
        }

        fun setNeutralButtonBackgroundColor(@ColorRes buttonBackground: Int): AlertDialog {
            neutralButton?.background?.apply{
                this.colorFilter = PorterDuffColorFilter(Kite.color.get(buttonBackground), PorterDuff.Mode.SRC_IN)
            }
            return this
        }

        /**
         * The neutral button follows the same rule as the negative one: it is shown only by
         * setNeutralButtonTextColor, not by its text.
         */
        fun setNeutralButtonText(text: String): AlertDialog{

            neutralButton?.apply {
                this.text = text
            }
            return this
        }

        fun setNeutralButtonTextColor(@ColorRes textColor: Int): AlertDialog {
            neutralButton?.setTextColor(Kite.color.get(textColor))
            neutralButton?.visibility = View.VISIBLE

            return this
        }
    }
}
