/*
 * Shows a reading-settings dialog for a news item and forwards each user change to a host-supplied
 * DialogListener. The dialog offers a favorite toggle, an optional follow-channel toggle, a
 * brightness bar, font-size buttons, a download control and a cancel button. State travels as a
 * Bundle: newInstance writes it as arguments, onSaveInstanceState writes the same keys, and
 * onViewCreated reads whichever is present, binds the views, then calls setupView to paint the
 * state and setupListeners to wire handlers. Click handlers flip the local flags, notify the
 * listener and rerun setupView so labels, checks and colors follow the new state. A download
 * started through onDownload ends when the host calls notifyDownloadFinish on this dialog.
 */
package br.com.brisatia.ubookapp.dialog

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite

class NewsSettingsDialogFragment : DialogFragment(), DialogDownloader {

    /**
     * Dialog state, filled in onViewCreated from saved state or arguments and written back in
     * onSaveInstanceState; the click handlers and the brightness bar update it.
     */
    private var isFollowing: Boolean = false
    private var isFavorite: Boolean = false

    private var hasDownload: Boolean = false
    private var hasAudio: Boolean = false
    private var showChannel: Boolean = false
    /**
     * Mirrors the progress of sbBrightness both ways: setupView writes it into the bar and
     * onProgressChanged writes the bar's value back.
     */
    private var brightness: Int = 0
    /**
     * Substituted into the follow or unfollow label, and read only when showChannel is true.
     */
    private var channelName: String? = null

    /**
     * View references bound in onViewCreated; they stay null if neither saved state nor arguments
     * exist, and every use is a safe call except the two font-size buttons in setupTheme.
     */
    private var cbFavorite: AppCompatCheckBox? = null
    private var tvFavorite: TextView? = null
    private var cbFollow: AppCompatCheckBox? = null
    private var tvFollow: TextView? = null
    private var btDownload: ImageView? = null
    private var tvDownload: TextView? = null
    private var sbBrightness: SeekBar? = null
    private var btDecreaseFontSize: AppCompatButton? = null
    private var btIncreaseFontSize: AppCompatButton? = null
    private var btCancel: AppCompatButton? = null
    private var pbDownload: View? = null
    private var ivHighBrightness: ImageView? = null
    private var ivLowBrightness: ImageView? = null
    private var dialogContainer: ViewGroup? = null
    private var followContainer: View? = null

    /**
     * Receives every user action except cancel; set it through setListerner before onViewCreated
     * runs, because setupListeners checks it only once.
     */
    private var listerner: DialogListener? = null
    /**
     * Assigned in onViewCreated before setupView runs; setupTheme reads it, so calling either one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var currentTheme: BaseTheme

    companion object {

        /**
         * Bundle keys shared by newInstance, onViewCreated and onSaveInstanceState; all three must
         * see the same values for state to survive recreation.
         */
        var FOLLOWING_PARAM = "following_param"
        var FAVORITE_PARAM = "favorite_param"
        var BRIGHTNESS_PARAM = "brightness_param"
        var CHANNEL_NAME_PARAM = "channel_name_param"
        var DOWNLOAD_PARAM = "download_param"
        var AUDIO_PARAM = "audio_param"
        var SHOW_CHANNEL_PARAM = "show_channel_param"

        /**
         * Create a new instance of the News Settings Dialog fragment.
         */
        @JvmStatic
        fun newInstance(
            following: Boolean,
            isFavorite: Boolean,
            brightness: Int,
            channelName: String?,
            hasDownload: Boolean,
            hasAudio: Boolean,
            showChannel: Boolean
        ): NewsSettingsDialogFragment {
            // Example: newInstance(true, false, 50, name, false, false, true) shows the
            // add-to-list label with an unchecked favorite box, the unfollow label with a checked
            // follow box and the bar at 50, and hides the download button and label because
            // hasAudio is false.
            var fragment = NewsSettingsDialogFragment()
            val args = Bundle()
            args.putBoolean(FOLLOWING_PARAM, following)
            args.putBoolean(FAVORITE_PARAM, isFavorite)
            args.putInt(BRIGHTNESS_PARAM, brightness)
            args.putString(CHANNEL_NAME_PARAM, channelName)
            args.putBoolean(DOWNLOAD_PARAM, hasDownload)
            args.putBoolean(AUDIO_PARAM, hasAudio)
            args.putBoolean(SHOW_CHANNEL_PARAM, showChannel)
            fragment.arguments = args

            return fragment
        }
    }

    fun setListerner(listerner: DialogListener?) {
        this.listerner = listerner
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.news_details_settings_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cached for setupTheme; setupView reads Application.instance.appData.currentTheme again
        // for the checkbox colors.
        currentTheme = Application.instance.appData.currentTheme

        // The saved state wins when present, so the keys written in onSaveInstanceState are
        // read after recreation; the arguments bundle is used on first creation.
        var args = savedInstanceState ?: arguments
        // When both bundles are null, nothing below runs: no view is bound, so the dialog shows
        // the bare layout and even the cancel button has no handler.
        args?.let {
            isFollowing = it.getBoolean(FOLLOWING_PARAM)
            isFavorite = it.getBoolean(FAVORITE_PARAM)
            brightness = it.getInt(BRIGHTNESS_PARAM)
            channelName = it.getString(CHANNEL_NAME_PARAM)
            hasDownload = it.getBoolean(DOWNLOAD_PARAM)
            hasAudio = it.getBoolean(AUDIO_PARAM)
            showChannel = it.getBoolean(SHOW_CHANNEL_PARAM)

            cbFavorite = view.findViewById(R.id.cbFavorite)
            tvFavorite = view.findViewById(R.id.tvFavorite)
            cbFollow = view.findViewById(R.id.cbFollow)
            tvFollow = view.findViewById(R.id.tvFollow)
            btDownload = view.findViewById(R.id.btDownload)
            tvDownload = view.findViewById(R.id.tvDownload)
            sbBrightness = view.findViewById(R.id.sbBrightness)
            btDecreaseFontSize = view.findViewById(R.id.btDecreaseFontSize)
            btIncreaseFontSize = view.findViewById(R.id.btIncreaseFontSize)
            btCancel = view.findViewById(R.id.btCancel)
            pbDownload = view.findViewById(R.id.pbProcess)
            ivHighBrightness = view.findViewById(R.id.ivHighBrightness)
            ivLowBrightness = view.findViewById(R.id.ivLowBrightness)
            dialogContainer = view.findViewById(R.id.dialogContainer)
            followContainer = view.findViewById(R.id.followContainer)

            // config view and listeners
            setupView()
            // setupView must come first, so its initial assignment of the bar's progress happens
            // before the seek bar listener exists and is not reported through onBrightnessChange.
            setupListeners()
        }
    }

    private fun setupView() {
        // The fragment's view is set by the time onViewCreated runs; this guard covers later calls
        // from the click handlers when there is no view.
        view ?: let {
            return
        }

        // Runs on every setupView call, so colors and the checked-change listeners are reapplied
        // each time the state changes.
        setupTheme()

        tvFavorite?.text = Kite.string.get(if (isFavorite) R.string.remove_from_my_list else R.string.add_to_my_list)
        cbFavorite?.isChecked = isFavorite

        // With showChannel false, the follow row is hidden and isFollowing is never shown, though
        // it is still saved and restored.
        if (showChannel) {
            tvFollow?.let {
                it.text = String.format(
                    Kite.string.get(if (isFollowing) R.string.news_detail_settings_unfollow else R.string.news_detail_settings_follow),
                    channelName
                )
            }
            cbFollow?.isChecked = isFollowing
        } else {
            tvFollow?.visibility = View.GONE
            followContainer?.visibility = View.GONE
        }

        sbBrightness?.progress =  brightness

        btDownload?.setImageResource(if (hasDownload) R.drawable.ic_news_download_checked else R.drawable.ic_news_download_unchecked)

        cbFollow?.let {cb ->
            UIUtil.setCompoundButtonStateColor(cb, Application.instance.appData.currentTheme.newsItemButtonColor)
        }
        // This coloring runs after setupTheme and after the isChecked assignments, so it is what
        // the favorite box ends up with, chosen from isFavorite; the follow box always ends with
        // newsItemButtonColor.
        cbFavorite?.let {cb ->
            cb.isChecked = isFavorite
            if (isFavorite) { // marcado
                UIUtil.setCompoundButtonStateColor(cb, Application.instance.appData.currentTheme.newsItemCheckedButtonColor)
            } else {
                UIUtil.setCompoundButtonStateColor(cb, Application.instance.appData.currentTheme.newsItemButtonColor)
            }
        }
    }


    private fun setupTheme() {
        val defaultColor = Kite.color.get(currentTheme.newsDetailDialogDefaultColor)

        //Favorite checkbox
        tvFavorite?.setTextColor(defaultColor)
        // Recolors on any checked change, including the isChecked assignments in setupView and the
        // toggle calls in the label handlers; the coloring that setupView applies afterwards
        // replaces it.
        cbFavorite?.setOnCheckedChangeListener {buttonView, isChecked ->
            val color = if (isChecked) currentTheme.newsDetailDialogFeatureColor else currentTheme.newsDetailButtonColor
            UIUtil.setCompoundButtonStateColor(buttonView, color)
        }

        //Follow checkbox
        tvFollow?.setTextColor(defaultColor)
        cbFollow?.setOnCheckedChangeListener {buttonView, isChecked ->
            val color = if (isChecked) currentTheme.newsDetailDialogFeatureColor else currentTheme.newsDetailButtonColor
            UIUtil.setCompoundButtonStateColor(buttonView, color)
        }

        //Brightness bar
        sbBrightness?.progressDrawable?.apply {
            val progressFilterColor = Kite.color.get(currentTheme.newsDetailDialogFeatureColor)
            setColorFilter(PorterDuffColorFilter(progressFilterColor, PorterDuff.Mode.SRC_IN))
        }
        sbBrightness?.thumb?.apply {
            val progressThumbFilterColor = Kite.color.get(currentTheme.newsDetailDialogFeatureColor)
            setColorFilter(PorterDuffColorFilter(progressThumbFilterColor, PorterDuff.Mode.SRC_IN))
        }

        // brightness high icon
        ivHighBrightness?.drawable?.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY))

        //brightness low icon
        ivLowBrightness?.drawable?.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY))

        //Increase button
        btIncreaseFontSize?.background?.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY))
        //Decrease button
        btDecreaseFontSize?.background?.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY))
        //Decrease Text style and color
        btDecreaseFontSize?.setTextColor(defaultColor)
        // The layout must contain this button, because the !! throws if findViewById returned
        // null.
        UIUtil.setTintedRightCompoundDrawable(btDecreaseFontSize!!, R.drawable.ic_arrow_drop_down, currentTheme.newsDetailDialogFeatureColor)
        //Brightness low icon color
        ivLowBrightness?.drawable?.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY))

        //Button color
        btCancel?.setTextColor(defaultColor)
        btCancel?.background?.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY))
        //Increase background color
        btIncreaseFontSize?.background?.setColorFilter(PorterDuffColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY))
        //Increase text style
        btIncreaseFontSize?.setTextColor(defaultColor)
        UIUtil.setTintedRightCompoundDrawable(btIncreaseFontSize!!, R.drawable.ic_arrow_drop_up, currentTheme.newsDetailDialogFeatureColor)

        //Container background color
        dialogContainer?.setBackgroundColor(Kite.color.get(currentTheme.newsDetailDialogBackgroundColor))

        btDownload?.setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)
        tvDownload?.setTextColor(defaultColor)
    }

    /**
     * Writes the current flags rather than the original arguments, so a recreated dialog reopens
     * with the toggles and brightness as the user left them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(FOLLOWING_PARAM, isFollowing)
        outState.putBoolean(FAVORITE_PARAM, isFavorite)
        outState.putInt(BRIGHTNESS_PARAM, brightness)
        outState.putString(CHANNEL_NAME_PARAM, channelName)
        outState.putBoolean(AUDIO_PARAM, hasAudio)
        outState.putBoolean(DOWNLOAD_PARAM, hasDownload)
        outState.putBoolean(SHOW_CHANNEL_PARAM, showChannel)
    }

    /**
     * Apart from the cancel button, every handler below, and the visibility of the download
     * controls, is wired only when a listener is already set. A listener set after onViewCreated
     * leaves those controls inert and the download button and label at their layout visibility.
     */
    private fun setupListeners() {
        // Wired before the listener check, so cancel works even without a listener.
        btCancel?.setOnClickListener {
            dismiss()
        }

        listerner ?: return

        cbFavorite?.setOnClickListener {
            // The flag is flipped before the report, so onFavorite receives the new state and
            // setupView redraws the label from it.
            isFavorite = !isFavorite
            val currentState = isFavorite
            listerner?.onFavorite(currentState)
            setupView()
        }

        tvFavorite?.setOnClickListener {
            isFavorite = !isFavorite
            // The label sits outside the checkbox, so the box is toggled here to stay in step with
            // the flipped flag; the toggle fires the checked-change recolor before setupView runs.
            cbFavorite?.toggle()
            listerner?.onFavorite(isFavorite)
            setupView()
        }

        cbFollow?.setOnClickListener {
            isFollowing = !isFollowing
            // A CompoundButton toggles itself before its click listener runs, so isChecked already
            // equals the flipped flag whenever the two started in step.
            listerner?.onFollow(cbFollow!!.isChecked)
            setupView()
        }

        tvFollow?.setOnClickListener {
            isFollowing = !isFollowing
            cbFollow?.toggle()
            listerner?.onFollow(cbFollow!!.isChecked)
            setupView()
        }

        btDownload?.setOnClickListener {
            // Passes this dialog as the DialogDownloader, and the host reports the result back
            // through notifyDownloadFinish.
            listerner?.onDownload(this)
        }

        tvDownload?.setOnClickListener {
            listerner?.onDownload(this)
        }

        sbBrightness?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so any later progress change, whether programmatic or by touch,
            // updates brightness and reaches the listener.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                this@NewsSettingsDialogFragment.brightness = progress
                listerner?.onBrightnessChange(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        btDecreaseFontSize?.setOnClickListener {
            listerner?.onFontSizeDecrease()
        }

        btIncreaseFontSize?.setOnClickListener {
            listerner?.onFontSizeIncrease()
        }

        // hasAudio, not hasDownload, decides whether the download controls show; hasDownload only
        // picks the checked or unchecked icon in setupView.
        val setSized = if (hasAudio) View.VISIBLE else View.GONE
        btDownload?.visibility = setSized
        tvDownload?.visibility = setSized
    }

    /**
     * Hides the progress view and shows the download button whatever the outcome; on failure the
     * dialog stays open.
     */
    override fun notifyDownloadFinish(success: Boolean) {
        pbDownload?.visibility = View.GONE
        btDownload?.visibility = View.VISIBLE

        if (success) {
            // On success the favorite checkbox is clicked programmatically when the item is not a
            // favorite yet, which sets isFavorite and reports onFavorite(true) to the listener.
            // That click only has an effect if setupListeners attached a handler.
            if (!isFavorite) cbFavorite?.performClick()
            dismiss()
        }
    }

    /**
     * onFavorite and onFollow get the state after the toggle, onBrightnessChange gets the raw bar
     * progress, and onDownload gets the dialog so the host can call notifyDownloadFinish.
     */
    interface DialogListener {
        fun onFavorite(isFavorite: Boolean)
        fun onFollow(isFollowing: Boolean)
        fun onDownload(dialogDownloader: DialogDownloader)
        fun onBrightnessChange(value: Int)
        fun onFontSizeDecrease()
        fun onFontSizeIncrease()
    }
}
