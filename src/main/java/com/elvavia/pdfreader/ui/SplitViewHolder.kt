/*
 * Caches the views of one split-view item and exposes a selection flag that shows or hides the
 * mask overlay. The adapter sets pageIndex and isSelected on each bind.
 */
package com.elvavia.pdfreader.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import io.reactivex.disposables.Disposable

internal class SplitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var pageIndex: Int = 0
    val label: TextView
    val thumbnail: ImageView
    val favImg: ImageView
    private val mask: ConstraintLayout
    var disposable : Disposable? = null

    /**
     * INVISIBLE rather than GONE keeps the mask's place in the layout when it is hidden.
     */
    var isSelected: Boolean = false
        set(value) {
            if (value) {
                mask.visibility = View.VISIBLE
            } else {
                mask.visibility = View.INVISIBLE
            }
            field = value
        }


    init {
        label = itemView.findViewById(R.id.label)
        thumbnail = itemView.findViewById(R.id.thumbnail)
        favImg = itemView.findViewById(R.id.fav)
        mask = itemView.findViewById(R.id.mask)
    }
}
