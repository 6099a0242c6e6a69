/*
 * Shows a dialog with a toolbar and one web-view item holding content filtered to a list of pages.
 * The view models and the pages are carried in the fragment's arguments. onViewCreated sets up the
 * toolbar menu and title, builds a TocView with a close callback, and gives it a view holder and a
 * preference-backed web view client. onResume sizes the window and then loads the TocView, and
 * onDestroy clears it, so tocView must have been set in onViewCreated before either of them runs.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import java.util.Locale

/**
 * Dependencies go through the constructor into the arguments, so a system-recreated instance
 * reads them back from there.
 */
class FilteredTocFragment() : DialogFragment() {

    /**
     * The pages are copied into an ArrayList because the bundle stores integer lists only in that
     * type.
     */
    constructor(tocViewModel: TocViewModel, rxeViewModel: RxeViewModel, pages: List<Int>) : this() {
        arguments = Bundle().apply {
            putParcelable("tocViewModel", tocViewModel)
            putParcelable("rxeViewModel", rxeViewModel)
            putIntegerArrayList("pages", ArrayList(pages))
        }
    }

    /**
     * The getters read the bundle on every access and throw if arguments were never set or a key
     * is absent.
     */
    val tocViewModel: TocViewModel get() = requireArguments().getParcelable("tocViewModel")!!
    val rxeViewModel: RxeViewModel get() = requireArguments().getParcelable("rxeViewModel")!!
    val pages: List<Int> get() = requireArguments().getIntegerArrayList("pages")!!

    lateinit var tocView: TocView

    companion object {

        fun newInstance(tocViewModel: TocViewModel, rxeViewModel: RxeViewModel, pages: List<Int>) =
            FilteredTocFragment(tocViewModel, rxeViewModel, pages)

        /**
         * Every menu click counts as handled, but only the close item dismisses the fragment.
         */
        private fun handleMenuItemClick(filteredTocFragment: FilteredTocFragment, item: MenuItem): Boolean {
            if (item.itemId == R.id.close) {
                filteredTocFragment.dismiss()
            }
            return true
        }

        private fun dismissDialog(filteredTocFragment: FilteredTocFragment) {
            filteredTocFragment.dialog?.let { it.dismiss() }
        }
    }

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pdfreader_filtered_toc, container)
    }

    override fun onDestroy() {
        tocView.clear()
        // Removing the listener stops the toolbar from holding a reference back to this fragment.
        view?.findViewById<Toolbar>(R.id.toolBar)?.let { it.setOnMenuItemClickListener(null) }

        super.onDestroy()
    }

    override fun onResume() {
        resize()
        super.onResume()
        tocView.load()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolBar).inflateMenu(R.menu.pdfreader_filtered_toc_menu)
        requireView().findViewById<Toolbar>(R.id.toolBar).setOnMenuItemClickListener { handleMenuItemClick(this@FilteredTocFragment, it) }
        // The title is lowercased and prefixed with the entity count for the pages, so a count of
        // 3 and a title of "Results" give "3 results".
        val title = context!!.getString(R.string.READER_FILTERED_TOC_TITLE).lowercase(Locale.getDefault())
        requireView().findViewById<TextView>(R.id.toolbar_title).text = "${rxeViewModel.entityCount(pages.toSet())} ${title}"


        // The dismissal is posted to the UI thread, so the callback can run from any thread; with
        // no activity it does nothing.
        val closeDialog: () -> Unit = {
            activity?.runOnUiThread {
                dismissDialog(this@FilteredTocFragment)
            }
        }
        tocView = TocView(tocViewModel, closeDialog)

        // When a root is given, inflate attaches the item layout to the container and returns the
        // container, so the holder below wraps the container.
        val rxeView = layoutInflater.inflate(R.layout.pdfreader_item_rxe, requireView().findViewById<ConstraintLayout>(R.id.container_for_webview))

        activity?.let {
            val rxeViewHolder = RxeViewHolder(rxeView)
            val prefs = ReaderUtils.prefs(it.applicationContext)
            tocView.setUpTocView(rxeViewHolder, WebViewClientRxe(rxeViewModel, prefs))
        }

    }


    /**
     * Sizes the dialog to 75% of the usable width and 33% of the usable height, centred. From API
     * 30 the usable area is the window bounds minus the navigation-bar and cutout insets, which
     * count even when hidden. For example, 1080x2400 bounds with 189 px of vertical insets give
     * 1080x2211 and a layout of 810x729. Earlier versions use the default display size.
     */
    fun resize() {
        this.dialog?.let { dialog ->
            dialog.window?.let { window ->
                val outSize = Point()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val metrics = window.windowManager.currentWindowMetrics
                    val insets = metrics.windowInsets
                    val ignore = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
                    val horizontalInsets = ignore.right + ignore.left
                    val verticalInsets = ignore.top + ignore.bottom

                    val bounds = metrics.bounds
                    outSize.x = bounds.width() - horizontalInsets
                    outSize.y = bounds.height() - verticalInsets
                } else {
                    @Suppress("DEPRECATION")
                    window.windowManager.defaultDisplay.getSize(outSize)
                }
                window.setLayout((0.75 * outSize.x).toInt(), (0.33 * outSize.y).toInt())
                window.setGravity(Gravity.CENTER)
            }
        }
    }
}
