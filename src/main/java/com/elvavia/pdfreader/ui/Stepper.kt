/*
 * A minus and plus button pair, inflated from its own layout, that steps an integer size between
 * minValue and maxValue. A click computes the next value and stops at the bounds. Otherwise it
 * assigns size, whose setter refreshes the enabled state of both buttons, and then notifies
 * sizeListener. Assigning size directly updates the buttons but never calls the listener. Release
 * drops the click handlers and the listener.
 */
package com.elvavia.pdfreader.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvavia.pdfreader.R

class Stepper @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var sizeListener: ((Int)->Unit)? = null

    /**
     * With the defaults, size = 12 disables minus because 12 is not above 12, and it enables plus.
     * Setting size = 20 disables plus.
     */
    var size = 12
        set(value) {
            findViewById<AppCompatButton>(R.id.a_minus)?.isEnabled = value > minValue
            findViewById<AppCompatButton>(R.id.a_plus)?.isEnabled = if (value >= maxValue) false else true
            field = value
        }
    var maxValue = 20
    var minValue = 12


    init {
        inflate(context, R.layout.pdfreader_stepper, rootView as ViewGroup)

        findViewById<AppCompatButton>(R.id.a_minus)?.setOnClickListener(null)
        findViewById<AppCompatButton>(R.id.a_minus).setOnClickListener { view -> onMinusClick(this, view) }
        findViewById<AppCompatButton>(R.id.a_plus)?.setOnClickListener(null)
        findViewById<AppCompatButton>(R.id.a_plus).setOnClickListener { view -> onPlusClick(this, view) }
    }


    /**
     * Going from 13 to 12 assigns and reports 12. A further tap computes 11, which is below
     * minValue, so it only disables minus and returns.
     */
    private fun onMinusClick(stepper: Stepper, view: View) {
        val size = stepper.size - 1
        if (size < stepper.minValue) {
            stepper.findViewById<AppCompatButton>(R.id.a_minus)?.isEnabled = false
            return
        }
        stepper.size = size
        stepper.sizeListener?.invoke(stepper.size)

        stepper.findViewById<AppCompatButton>(R.id.a_plus)?.isEnabled = true
    }

    private fun onPlusClick(stepper: Stepper, view: View) {
        val size = stepper.size + 1
        if (size > stepper.maxValue) {
            stepper.findViewById<AppCompatButton>(R.id.a_plus)?.isEnabled = false
            return
        }
        stepper.size = size
        stepper.sizeListener?.invoke(stepper.size)

        stepper.findViewById<AppCompatButton>(R.id.a_minus)?.isEnabled = true
    }

    fun numericStepperListener(f: (Int)->Unit) {
        sizeListener = f
    }

    fun release() {
        findViewById<AppCompatButton>(R.id.a_minus)?.setOnClickListener(null)
        findViewById<AppCompatButton>(R.id.a_plus)?.setOnClickListener(null)
        sizeListener = null
    }
}
