/*
 * Builds the app's dialogs on a plain Dialog. The subclass names a layout, which is inflated once
 * and set as the dialog's content, and the chained setters fill the views in that layout that
 * carry the shared ids. A setter that finds no view with its id does nothing, so a subclass's
 * layout may leave out the circle or the icon. show and hide act on the wrapped Dialog.
 */
package br.com.brisatia.ubookapp.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite

/**
 * Base of the app's own dialogs (CustomDialog, SimpleBlackDialog): a dialog without a window title
 * over the subclass's layout (getLayout), with its title, message, coloured circle and icon. The
 * layout is inflated here, before the subclass's properties look up their views with findView.
 * The setters return the subclass, so calls chain.
 */
abstract class DialogBuilder<T : DialogBuilder<T>>(context: Context) {
    val dialog: Dialog = Dialog(context)
    /**
     * This is inflated during construction, before the subclass's own properties are set. So
     * getLayout must return a constant and must not read subclass state.
     */
    private val view: View = LayoutInflater.from(context).inflate(getLayout(), null)

    /**
     * Mirrors the value last passed to setCancelable, and stays true until then.
     */
    var isCancelable: Boolean = true
        private set

    init {
        // Android requires the window feature to be requested before setContentView, and throws
        // otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // The window is transparent so that only the layout's own background and shape show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    abstract fun getLayout(): Int

    protected fun <V : View> findView(@IdRes id: Int): V? = view.findViewById(id)

    @Suppress("UNCHECKED_CAST")
    private fun self(): T = this as T

    fun setTitle(title: String): T {
        findView<TextView>(R.id.dialog_title)?.apply { text = title; visibility = View.VISIBLE }
        return self()
    }

    fun setMessage(message: CharSequence): T {
        findView<TextView>(R.id.dialog_message)?.apply { text = message; visibility = View.VISIBLE }
        return self()
    }

    /**
     * A dialog that is not cancelable closes neither on back nor outside it.
     */
    fun setCancelable(cancelable: Boolean): T {
        isCancelable = cancelable
        dialog.setCancelable(cancelable)
        return self()
    }

    fun setColoredCircle(@ColorRes color: Int): T {
        findView<View>(R.id.dialog_circle)?.background?.colorFilter = PorterDuffColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
        return self()
    }

    fun setDialogIconAndColor(@DrawableRes icon: Int, @ColorRes color: Int, @StringRes description: Int): T {
        findView<ImageView>(R.id.dialog_icon)?.apply {
            setImageResource(icon)
            setColorFilter(Kite.color[color], PorterDuff.Mode.SRC_IN)
            contentDescription = Kite.string[description]
            visibility = View.VISIBLE
        }
        return self()
    }

    fun show(): T {
        dialog.show()
        return self()
    }

    fun hide() {
        UIUtil.dismissDialog(dialog)
    }
}
