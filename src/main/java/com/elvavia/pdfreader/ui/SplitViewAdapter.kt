/*
 * Feeds thumbnails from SplitViewViewModel into SplitViewHolder rows and leaves content drawing to
 * the updateUI callback. Deletion marks are kept by page index in toDelete and re-applied on every
 * bind, so a mark follows its page rather than a row position. Recycled rows have their bitmap
 * recycled and their image cleared.
 */
package com.elvavia.pdfreader.ui

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.model.reader.Thumb
import com.elvavia.pdfreader.core.viewmodel.SplitViewViewModel

internal class SplitViewAdapter(
    val model: SplitViewViewModel,
    val updateUI: (Pair<SplitViewHolder, Thumb>) -> Unit
) : RecyclerView.Adapter<SplitViewHolder>() {

    var toDelete = ArrayList<Int>()

    override fun getItemCount() = model.collectionSize(model.filter)

    override fun onBindViewHolder(holder: SplitViewHolder, position: Int) {
        val thumb = model.thumb(position)

        // update UI with thumb data (bookmark or thumbnail)
        updateUI.invoke(Pair(holder, thumb))

        holder.pageIndex = thumb.pageIndex
        // Reset first because holders are reused and could still show an earlier row's mask.
        holder.isSelected = false

        // Selected bookmarks to delete
        if (toDelete.contains(holder.pageIndex)) {
            holder.isSelected = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SplitViewHolder {
        return SplitViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.pdfreader_item_splitview, parent, false)
        )
    }

    // Recycles the thumbnail bitmap to free memory
    private fun releaseThumbnail(holder: SplitViewHolder) {
        if (holder.thumbnail.drawable != null) {
            val drawable = holder.thumbnail.drawable as? BitmapDrawable
            drawable?.let {
                val bitmap = drawable.bitmap
                if (bitmap != null && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }
    }

    override fun onViewRecycled(holder: SplitViewHolder) {
        super.onViewRecycled(holder)
        releaseThumbnail(holder)
        holder.thumbnail.setImageDrawable(null)
    }


    /**
     * Toggles pageIndex and redraws only that position: the first call for page 7 adds it and
     * shows the mask, and a second call removes it.
     */
    fun selectBookmarkToDelete(pageIndex: Int, position: Int) {
        if (toDelete.contains(pageIndex)) {
            toDelete.remove(pageIndex)
        } else {
            toDelete.add(pageIndex)
        }

        notifyItemChanged(position)
    }

    /**
     * Does not notify the adapter, so rows already bound keep their mask until they are bound
     * again.
     */
    fun clearBookmarkToDelete() {
        toDelete.clear()
    }
}
