/*
 * A mutable button model; each button starts as ONE until its type is set.
 */
package br.com.brisatia.ubookapp.model

/**
 * A button of the kids parental gate's number pad (KidsDialogFragment).
 */
class KidsNumberPad {
    var typeOfButton: KidsNumberPadTypeOfButtons = KidsNumberPadTypeOfButtons.ONE

    /** The digits of the pad; each shows as its digit. */
    enum class KidsNumberPadTypeOfButtons(private val digit: Int) {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9);

        /**
         * toString is overridden so a button shows "3" rather than "THREE"; name() still returns
         * the constant's name.
         */
        override fun toString(): String = digit.toString()
    }
}
