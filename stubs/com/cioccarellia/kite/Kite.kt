/*
 * Stand-in for Kite (com.cioccarellia:kite), resource accessors over the app's Context; not served
 * by any registry. Only the accessors the app calls: string, color, dimension, drawable, integer,
 * stringArray, each read from the Context given to fly().
 */
package com.cioccarellia.kite

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

object Kite {
    private lateinit var context: Context

    /** Binds every accessor to the application's Context; call once at start-up. */
    fun fly(context: Context) {
        this.context = context.applicationContext ?: context
    }

    val string = KiteStrings()
    val color = KiteColors()
    val dimension = KiteDimensions()
    val drawable = KiteDrawables()
    val integer = KiteIntegers()
    val stringArray = KiteStringArrays()

    class KiteStrings internal constructor() {
        operator fun get(@StringRes res: Int): String = context.getString(res)
        operator fun get(@StringRes res: Int, vararg formatArgs: Any?): String = context.getString(res, *formatArgs)
    }

    class KiteColors internal constructor() {
        operator fun get(@ColorRes res: Int): Int = ContextCompat.getColor(context, res)
    }

    class KiteDimensions internal constructor() {
        operator fun get(@DimenRes res: Int): Float = context.resources.getDimension(res)
    }

    class KiteDrawables internal constructor() {
        operator fun get(@DrawableRes res: Int): Drawable =
            ContextCompat.getDrawable(context, res) ?: throw IllegalArgumentException("No drawable $res")
    }

    class KiteIntegers internal constructor() {
        operator fun get(@IntegerRes res: Int): Int = context.resources.getInteger(res)
    }

    class KiteStringArrays internal constructor() {
        operator fun get(@ArrayRes res: Int): Array<String> = context.resources.getStringArray(res)
    }
}
