// Stand-in for com.addisonelliott.segmentedbutton (not served by any registry here): a horizontal
// group whose child views are its buttons; exactly one is selected, and tapping another one selects
// it and reports the new position.
package com.addisonelliott.segmentedbutton

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class SegmentedButtonGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnPositionChangedListener {
        fun onPositionChanged(position: Int)
    }

    var position: Int = 0
        private set

    private var onPositionChangedListener: OnPositionChangedListener? = null

    init {
        orientation = HORIZONTAL
    }

    fun setOnPositionChangedListener(listener: OnPositionChangedListener?) {
        onPositionChangedListener = listener
    }

    /**
     * Selects the button at position without notifying the listener. There is no selection
     * animation, so animate is ignored.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setPosition(position: Int, animate: Boolean) {
        this.position = position
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.isSelected = indexOfChild(child) == position
        child.setOnClickListener { view ->
            val tapped = indexOfChild(view)
            if (tapped != position) {
                setPosition(tapped, true)
                onPositionChangedListener?.onPositionChanged(tapped)
            }
        }
    }
}
