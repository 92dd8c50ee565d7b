/*
 * Shows a dialog that asks the user to tap three number words, in order, on a nine-button pad, and
 * reports success to the hosting activity. onCreateView shuffles the enum values, keeps the first
 * three as the target sequence and writes their words into three text views. It then builds the
 * pad list and adapter, whose click listener adds each correct tap to a shared list and checks the
 * sequence once three taps are collected. A wrong tap or wrong order clears the taps, shakes and
 * rebuilds the pad, and vibrates. A right order dismisses the dialog and calls KidsDialogListener
 * on the activity.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CombinedVibration
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsDialogNumberPadAdapter
import br.com.brisatia.ubookapp.model.KidsNumberPad
import br.com.brisatia.ubookapp.model.KidsNumberPad.KidsNumberPadTypeOfButtons
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite.string

/**
 * The hosting activity must implement KidsDialogListener, because successNumberPad casts the
 * activity to it with a plain cast.
 */
class KidsDialogFragment : DialogFragment() {

    // Kept in the arguments, so a gate that the system recreates still tells who opened it
    var source: Int
        get() = arguments?.getInt("source") ?: 0
        set(value) { arguments = Bundle().apply { putInt("source", value) } }

    /**
     * Scratch value used only by handleConvertionArrayToText between picking the word and writing
     * it to a view.
     */
    private var wordToBeDisplayed: String? = null

    private var btNumberPad: Button? = null

    private var kidsNumberPadArrayList: ArrayList<KidsNumberPad>? = null

    private var kidsDialogNumberPadAdapter: KidsDialogNumberPadAdapter? = null

    private var rvNumberPadKids: RecyclerView? = null

    /**
     * Declared as View and cast to TextView only when text is written.
     */
    private var tvRandomNumber1: View? = null

    private var tvRandomNumber2: View? = null

    private var tvRandomNumber3: View? = null

    /**
     * After onCreateView this holds exactly the three target values, in the order the user must
     * tap them.
     */
    private var listOfNumbers: ArrayList<KidsNumberPadTypeOfButtons>? = null

    /**
     * Correct taps so far, in tap order; it is emptied whenever the attempt fails.
     */
    private var listOfClickedNumbers: ArrayList<KidsNumberPadTypeOfButtons>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        val view =
            inflater.inflate(R.layout.kids_fragment_dialog, container, false)

        val animBubbles =
            AnimationUtils.loadAnimation(
                requireActivity().applicationContext,
                R.anim.rubber_band_dialog
            )
        view.startAnimation(animBubbles)
        // With fillAfter false, the view does not keep the animation's final transform once the
        // animation ends.
        animBubbles.fillAfter = false

        view.findViewById<ImageButton>(R.id.btCloseDialog).setOnClickListener {
            UIUtil.dismissDialog(dialog)
        }

        tvRandomNumber1 = view.findViewById(R.id.tvRandomNumber1)
        tvRandomNumber2 = view.findViewById(R.id.tvRandomNumber2)
        tvRandomNumber3 = view.findViewById(R.id.tvRandomNumber3)

        listOfClickedNumbers = ArrayList()

        listOfNumbers = ArrayList()

        // subList(0, 3) below needs the enum to have at least three values.
        listOfNumbers!!.addAll(KidsNumberPadTypeOfButtons.values())

        listOfNumbers?.shuffle()

        // The first three shuffled values are the sequence the user has to tap
        val subList = listOfNumbers!!.subList(0, 3).toTypedArray()

        val randomNumberOne = subList[0]
        val randomNumberTwo = subList[1]
        val randomNumberThree = subList[2]

        // The full shuffled list is dropped, so the list now holds only the three targets in
        // display order.
        listOfNumbers?.clear()
        listOfNumbers?.add(randomNumberOne)
        listOfNumbers?.add(randomNumberTwo)
        listOfNumbers?.add(randomNumberThree)

        handleConvertionArrayToText(randomNumberOne, 1)
        handleConvertionArrayToText(randomNumberTwo, 2)
        handleConvertionArrayToText(randomNumberThree, 3)

        rvNumberPadKids = view.findViewById(R.id.rvNumberPad)

        kidsNumberPadArrayList = ArrayList()

        addNumberTypesFromListToAdapter()

        setReclyclerViewAdapter()

        // A transparent window background leaves only the inflated layout visible around the
        // dialog.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog?.let {
            it.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        return view

    }

    /**
     * Maps a value to its localized word and writes it into the text view for slot 1, 2 or 3. A
     * position outside 1 to 3 changes no view. A value missing from the first when leaves the
     * previous word in place.
     */
    fun handleConvertionArrayToText(array: KidsNumberPadTypeOfButtons, position: Int) {
        when (array) {
            KidsNumberPadTypeOfButtons.ONE -> wordToBeDisplayed = string[R.string.kids_number_pad_number_one]
            KidsNumberPadTypeOfButtons.TWO -> wordToBeDisplayed = string[R.string.kids_number_pad_number_two]
            KidsNumberPadTypeOfButtons.THREE -> wordToBeDisplayed = string[R.string.kids_number_pad_number_three]
            KidsNumberPadTypeOfButtons.FOUR -> wordToBeDisplayed = string[R.string.kids_number_pad_number_four]
            KidsNumberPadTypeOfButtons.FIVE -> wordToBeDisplayed = string[R.string.kids_number_pad_number_five]
            KidsNumberPadTypeOfButtons.SIX -> wordToBeDisplayed = string[R.string.kids_number_pad_number_six]
            KidsNumberPadTypeOfButtons.SEVEN -> wordToBeDisplayed = string[R.string.kids_number_pad_number_seven]
            KidsNumberPadTypeOfButtons.EIGHT -> wordToBeDisplayed = string[R.string.kids_number_pad_number_eight]
            KidsNumberPadTypeOfButtons.NINE -> wordToBeDisplayed = string[R.string.kids_number_pad_number_nine]
        }

        when (position) {
            1 -> (tvRandomNumber1 as TextView?)?.text = wordToBeDisplayed
            2 -> (tvRandomNumber2 as TextView?)?.text = wordToBeDisplayed
            3 -> (tvRandomNumber3 as TextView?)?.text = wordToBeDisplayed
        }


    }

    /**
     * Builds the pad items in fixed order ONE to NINE, so adapter position 0 is ONE and position 8
     * is NINE. Clearing first keeps repeated calls from adding duplicates.
     */
    private fun addNumberTypesFromListToAdapter() {

        kidsNumberPadArrayList?.clear()

        val numberOne = KidsNumberPad()
        numberOne.typeOfButton = KidsNumberPadTypeOfButtons.ONE
        kidsNumberPadArrayList?.add(numberOne)

        val numberTwo = KidsNumberPad()
        numberTwo.typeOfButton = KidsNumberPadTypeOfButtons.TWO
        kidsNumberPadArrayList?.add(numberTwo)

        val numberThree = KidsNumberPad()
        numberThree.typeOfButton = KidsNumberPadTypeOfButtons.THREE
        kidsNumberPadArrayList?.add(numberThree)

        val numberFour = KidsNumberPad()
        numberFour.typeOfButton = KidsNumberPadTypeOfButtons.FOUR
        kidsNumberPadArrayList?.add(numberFour)

        val numberFive = KidsNumberPad()
        numberFive.typeOfButton = KidsNumberPadTypeOfButtons.FIVE
        kidsNumberPadArrayList?.add(numberFive)

        val numberSix = KidsNumberPad()
        numberSix.typeOfButton = KidsNumberPadTypeOfButtons.SIX
        kidsNumberPadArrayList?.add(numberSix)

        val numberSeven = KidsNumberPad()
        numberSeven.typeOfButton = KidsNumberPadTypeOfButtons.SEVEN
        kidsNumberPadArrayList?.add(numberSeven)

        val numberEight = KidsNumberPad()
        numberEight.typeOfButton = KidsNumberPadTypeOfButtons.EIGHT
        kidsNumberPadArrayList?.add(numberEight)

        val numberNine = KidsNumberPad()
        numberNine.typeOfButton = KidsNumberPadTypeOfButtons.NINE
        kidsNumberPadArrayList?.add(numberNine)
    }

    /**
     * Attaches a new adapter, a three-column vertical grid and the tap listener. It is called
     * again after each failed attempt, so a fresh adapter and listener replace the old ones.
     */
    private fun setReclyclerViewAdapter() {
        kidsDialogNumberPadAdapter = KidsDialogNumberPadAdapter(requireActivity(), kidsNumberPadArrayList!!)
        rvNumberPadKids?.layoutManager = GridLayoutManager(this.context, 3, RecyclerView.VERTICAL, false)
        rvNumberPadKids?.adapter = kidsDialogNumberPadAdapter
        kidsDialogNumberPadAdapter?.setListener(object : KidsDialogNumberPadAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                var foundNumber = false

                btNumberPad = view.findViewById(R.id.numberPad)

                // The adapter position indexes the fixed ONE to NINE list, so position 4 is FIVE.
                val numberTypeValidation = kidsNumberPadArrayList!![position]

                // The three targets are distinct, so a tap matches at most one of them and adds at
                // most one entry.
                listOfNumbers!!.forEach {
                    if (numberTypeValidation.typeOfButton == it) {
                        listOfClickedNumbers!!.add(it)
                        btNumberPad?.setBackgroundResource(R.drawable.kids_number_pad_button_clicked)
                        foundNumber = true
                        return@forEach
                    }
                }

                // The answer is checked once three correct values have been collected. Tapping the
                // same target twice also counts, so a sequence like ONE, ONE, TWO reaches size 3
                // but fails the set comparison. Three taps that are not the answer start over.
                if (listOfClickedNumbers!!.size == 3) {
                    // Clearing the flag here sends any three-tap attempt that does not succeed
                    // into the reset branch below.
                    foundNumber = false
                    val firstListSet = if (listOfNumbers != null) HashSet(listOfNumbers) else null
                    val secondListSet = if (listOfClickedNumbers != null) HashSet(listOfClickedNumbers) else null
                    if (firstListSet == secondListSet) {
                        // The set test ignores order, and this list test requires it. With targets
                        // TWO, SEVEN, FOUR, tapping TWO, SEVEN, FOUR succeeds. Tapping SEVEN, TWO,
                        // FOUR has equal sets but unequal lists, so it resets.
                        if (listOfClickedNumbers == listOfNumbers) {
                            successNumberPad()
                            return
                        }
                    }
                }

                // Reached on a tap that matches no target, and on every failed three-tap check.
                // Correct taps below three skip this branch and keep the progress.
                if (!foundNumber) {
                    listOfClickedNumbers?.clear()

                    val animShake = AnimationUtils.loadAnimation(activity as Context?, R.anim.shake)

                    rvNumberPadKids?.startAnimation(animShake)

                    // Rebinding the pad with a new adapter discards the per-button clicked
                    // backgrounds set during the failed attempt.
                    setReclyclerViewAdapter()

                    // API 31 and up vibrates through VibratorManager. API 26 to 30 uses a
                    // VibrationEffect on Vibrator, and older versions use the long-duration call.
                    // Each branch uses a 400 ms pulse, and activity!! throws if the fragment is
                    // detached.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val vibratorManager = activity!!.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                        vibratorManager.vibrate(CombinedVibration.createParallel(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE)))
                    } else {
                        val v = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        if (v.hasVibrator()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                v.vibrate(
                                    VibrationEffect.createOneShot(
                                        400,
                                        VibrationEffect.DEFAULT_AMPLITUDE
                                    )
                                )
                            } else {
                                v.vibrate(400)
                            }
                        }
                    }
                }
            }

        })
    }

    private fun successNumberPad() {
        // This is a plain cast, so an activity that does not implement the interface throws
        // ClassCastException. A null activity yields a null listener.
        val listener = activity as KidsDialogListener?
        UIUtil.dismissDialog(dialog)
        // The dialog is dismissed before the callback, and the caller gets back the source passed
        // to newInstance.
        listener?.onCloseKidsDialogFragment(true, source)
    }

    interface KidsDialogListener {
        fun onCloseKidsDialogFragment(success: Boolean, source: Int)
    }

    companion object {
        /**
         * Setting source replaces the arguments bundle, so this is the only argument the fragment
         * carries.
         */
        fun newInstance(source: Int): KidsDialogFragment {
            val dialogFragment = KidsDialogFragment()
            dialogFragment.source = source
            return dialogFragment
        }
    }

}
