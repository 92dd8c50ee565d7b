/*
 * Groups four dialog builders that get their layout through the DialogBuilder supertype, look up
 * buttons, body and progress bar by id as construction-time fields, and expose chainable setters
 * that return the concrete subclass. Colors are passed as color resource ids, resolved through
 * Kite, and applied either as a text color or as an SRC_IN color filter that tints a view's
 * background drawable. Click setters wrap the caller's lambda so the callback runs first and
 * hide() is called afterwards, under rules that differ per dialog. SuccessDialog and
 * CustomProgressDialog preset their colors in init blocks, which run after the view fields above
 * them are assigned.
 */
package br.com.brisatia.ubookapp.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

/**
 * Has no members of its own, and its nested classes are static in Kotlin, so each is built as
 * CustomDialog.InfoDialog(context) and so on without an outer instance.
 */
open class CustomDialog {

    /**
     * Dialog with three optional buttons and no preset colors, so the caller sets every tint
     * through the chain.
     */
    class InfoDialog(context: Context) : DialogBuilder<InfoDialog>(context) {

        /**
         * Each lookup may yield null when the id is absent from the layout, and every setter uses
         * ?. so calls on a missing view are silently skipped.
         */
        private val positiveButton: Button? = findView(R.id.btDialogOk) as Button?
        private val negativeButton: Button? = findView(R.id.btDialogNO) as Button?
        private val neutralButton: Button? = findView(R.id.btDialogNeutral) as Button?
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body) as RelativeLayout?

        fun setDialogBodyBackgroundColor(color: Int): InfoDialog {
            // Kite.color resolves a color resource id such as R.color.white to a color int, and
            // the !! throws NullPointerException if that lookup yields null. SRC_IN keeps the
            // drawable's alpha shape and paints it entirely in that color, so a rounded background
            // stays rounded.
            dialogBody?.background?.colorFilter = PorterDuffColorFilter(Kite.color[color]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setPositiveButtonClick(selectedYes: () -> Unit): InfoDialog {
            positiveButton?.setOnClickListener {
                selectedYes()
                // Positive and negative clicks close the dialog only when isCancelable is true;
                // otherwise the dialog stays open after the callback returns.
                if (isCancelable) hide()
            }
            return this
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit): InfoDialog {
            negativeButton?.setOnClickListener {
                selectedNo()
                if (isCancelable) hide()
            }
            return this
        }

        fun setNeutralButtonClick(selectedNeutral: () -> Unit): InfoDialog {
            neutralButton?.setOnClickListener {
                selectedNeutral()
                // Unlike positive and negative, the neutral click hides regardless of
                // isCancelable.
                hide()
            }
            return this
        }

        fun setPositiveButtonBackgroundColor(buttonBackground: Int): InfoDialog {
            positiveButton?.background?.colorFilter = PorterDuffColorFilter(Kite.color[buttonBackground]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setPositiveButtonTextColor(textColor: Int): InfoDialog {
            positiveButton?.setTextColor(Kite.color[textColor]!!)
            return this
        }

        fun setPositiveButtonText(text: String): InfoDialog {
            positiveButton?.text = text
            // Setting the text is also what makes the positive button visible.
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonbackgroundColor(buttonBackground: Int): InfoDialog {
            negativeButton?.background?.colorFilter = PorterDuffColorFilter(Kite.color[buttonBackground]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setNegativeButtonText(text: String): InfoDialog {
            negativeButton?.text = text
            return this
        }

        fun setNegativeButtonTextColor(textColor: Int): InfoDialog {
            negativeButton?.setTextColor(Kite.color[textColor]!!)
            // Here the text color call makes the negative button visible, while
            // setNegativeButtonText leaves visibility as it was; the neutral setters below follow
            // the same split.
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNeutralButtonBackgroundColor(buttonBackground: Int): InfoDialog {
            neutralButton?.background?.colorFilter = PorterDuffColorFilter(Kite.color[buttonBackground]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setNeutralButtonText(text: String): InfoDialog {
            neutralButton?.text = text
            return this
        }

        fun setNeutralButtonTextColor(textColor: Int): InfoDialog {
            neutralButton?.setTextColor(Kite.color[textColor]!!)
            neutralButton?.visibility = View.VISIBLE
            return this
        }

        /**
         * InfoDialog, SuccessDialog and ErrorDialog all return this same layout, so they share ids
         * such as btDialogOk and dialog_body.
         */
        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout
        }
    }

    /**
     * Dialog preset with success colors and icon, offering positive, negative and done buttons,
     * where the done button is the view with the btDialogNeutral id.
     */
    class SuccessDialog(context: Context) : DialogBuilder<SuccessDialog>(context) {

        private val positiveButton: Button? = findView(R.id.btDialogOk) as Button?
        private val negativeButton: Button? = findView(R.id.btDialogNO) as Button?
        private val doneButton: Button? = findView(R.id.btDialogNeutral) as Button?
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body) as RelativeLayout?

        init {
            // These calls run after the four view fields above are assigned, because Kotlin runs
            // property initializers and init blocks in declaration order. Moving this block above
            // the fields would leave every button reference null when it runs, so the ?. calls
            // would skip the tints.
            setColoredCircle(R.color.dialogSuccessBackgroundColor)
            setDialogIconAndColor(R.drawable.ic_dialog_success, R.color.white, R.string.accessibility_dialog_custom_success_image)
            setNegativeButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
            setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
            setDoneButtonBackgroundColor(R.color.dialogSuccessBackgroundColor)
        }

        fun setDialogBodyBackgroundColor(color: Int): SuccessDialog {
            dialogBody?.background?.colorFilter = PorterDuffColorFilter(Kite.color[color]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setPositiveButtonClick(selectedYes: () -> Unit): SuccessDialog {
            positiveButton?.setOnClickListener {
                selectedYes()
                // Every SuccessDialog button hides after its callback whatever isCancelable is,
                // and if the callback throws, hide() is not reached.
                hide()
            }
            return this
        }

        fun setNegativeButtonClick(selectedNo: () -> Unit): SuccessDialog {
            negativeButton?.setOnClickListener {
                selectedNo()
                hide()
            }
            return this
        }

        fun setDoneButtonClick(selectedDone: () -> Unit): SuccessDialog {
            doneButton?.setOnClickListener {
                selectedDone()
                hide()
            }
            return this
        }

        fun showPositiveButton(show: Boolean): SuccessDialog {
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun showNegativeButton(show: Boolean): SuccessDialog {
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun showDoneButton(show: Boolean): SuccessDialog {
            doneButton?.visibility = View.VISIBLE
            return this
        }

        fun setPositiveButtonbackgroundColor(buttonBackground: Int): SuccessDialog {
            positiveButton?.background?.colorFilter = PorterDuffColorFilter(Kite.color[buttonBackground]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setPositiveButtonTextColor(textColor: Int): SuccessDialog {
            positiveButton?.setTextColor(Kite.color[textColor]!!)
            return this
        }

        /**
         * The positive, negative and done text setters each also make their button visible.
         */
        fun setPositiveButtonText(text: String): SuccessDialog {
            positiveButton?.text = text
            positiveButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonBackgroundColor(buttonBackground: Int): SuccessDialog {
            negativeButton?.background?.colorFilter = PorterDuffColorFilter(Kite.color[buttonBackground]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setNegativeButtonText(text: String): SuccessDialog {
            negativeButton?.text = text
            negativeButton?.visibility = View.VISIBLE
            return this
        }

        fun setNegativeButtonTextColor(textColor: Int): SuccessDialog {
            negativeButton?.setTextColor(Kite.color[textColor]!!)
            return this
        }

        fun setDoneButtonBackgroundColor(buttonBackground: Int): SuccessDialog {
            doneButton?.background?.colorFilter = PorterDuffColorFilter(Kite.color[buttonBackground]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setDoneButtonText(text: String): SuccessDialog {
            doneButton?.text = text
            doneButton?.visibility = View.VISIBLE
            return this
        }

        fun setDoneButtonTextColor(textColor: Int): SuccessDialog {
            doneButton?.setTextColor(Kite.color[textColor]!!)
            return this
        }

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout
        }
    }


    /**
     * Single-button dialog that uses only btDialogOk and sets no colors at construction, so the
     * caller supplies the button and body tints.
     */
    class ErrorDialog(context: Context) : DialogBuilder<ErrorDialog>(context) {

        private val btDialogOk: Button? = findView(R.id.btDialogOk) as Button?
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body) as RelativeLayout?

        fun setDialogBodyBackgroundColor(color: Int): ErrorDialog {
            dialogBody?.background?.colorFilter = PorterDuffColorFilter(Kite.color[color]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setErrorButtonClick(selecteOk: () -> Unit): ErrorDialog {
            btDialogOk?.setOnClickListener {
                selecteOk()
                // The click always hides after the callback, with no isCancelable check.
                hide()
            }
            return this
        }

        fun setButtonBackgroundColor(buttonBackground: Int): ErrorDialog {
            btDialogOk?.background?.colorFilter = PorterDuffColorFilter(Kite.color[buttonBackground]!!, PorterDuff.Mode.SRC_IN)
            return this

        }

        fun setButtonTextColor(textColor: Int): ErrorDialog {
            btDialogOk?.setTextColor(Kite.color[textColor]!!)
            return this
        }

        fun setButtonText(text: String): ErrorDialog {
            btDialogOk?.text = text
            // Setting the text also makes the OK button visible.
            btDialogOk?.visibility = View.VISIBLE
            return this

        }

        override fun getLayout(): Int {
            return R.layout.dialog_custom_layout
        }
    }

    /**
     * Progress dialog inflated from its own layout, holding a spinner and a body, with no buttons
     * or click handling.
     */
    class CustomProgressDialog(context: Context) : DialogBuilder<CustomProgressDialog>(context) {

        private val progressBar: ProgressBar? = findView(R.id.dialog_progress_bar) as ProgressBar?
        private val dialogBody: RelativeLayout? = findView(R.id.dialog_body) as RelativeLayout?

        init {
            setColoredCircle(R.color.dialogProgressBackgroundColor)
            // Tints the spinner white at construction, and a later setProgressBarColor call
            // replaces this tint because a drawable holds only one color filter at a time.
            setProgressBarColor(R.color.white)
        }

        fun setDialogBodyBackgroundColor(color: Int): CustomProgressDialog {
            dialogBody?.background?.colorFilter = PorterDuffColorFilter(Kite.color[color]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        fun setProgressBarColor(color: Int): CustomProgressDialog {
            // Only the indeterminate drawable is tinted, which is the one drawn while progress is
            // indeterminate, so a determinate progress drawable keeps its own colors.
            progressBar?.indeterminateDrawable?.colorFilter = PorterDuffColorFilter(Kite.color[color]!!, PorterDuff.Mode.SRC_IN)
            return this
        }

        override fun getLayout(): Int {
            // This layout differs from the one the other three dialogs share, and this class looks
            // up only the progress bar and body ids in it.
            return R.layout.dialog_progress
        }
    }
}
