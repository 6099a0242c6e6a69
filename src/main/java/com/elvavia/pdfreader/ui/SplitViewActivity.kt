/*
 * Shows the open document's pages as a grid of thumbnails, filtered by tabs for all pages,
 * bookmarks and bonus, and lets the user jump to a page or delete bookmarks. onCreate sets up the
 * toolbar, reads the starting filter from the intent and observes viewModel.type(). onStart
 * creates the item click listener and selects the starting tab, and each tab selection writes
 * viewModel.filter. Whenever the observer fires it rebuilds the grid and the options menu. The
 * flags isBookmarkFilter and isEditMode are shared between the observer, the menu callbacks and
 * item clicks.
 */
package com.elvavia.pdfreader.ui

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.model.reader.ReaderModel
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.viewmodel.SplitViewModelFactory
import com.elvavia.pdfreader.core.viewmodel.SplitViewViewModel
import com.elvavia.pdfreader.ui.extension.colorFromResource
import com.elvavia.pdfreader.ui.extension.resizeShadowBar
import com.elvavia.pdfreader.ui.extension.resizeTopBar
import com.elvavia.pdfreader.ui.extension.setUpWindowInsetsListener
import java.lang.ref.WeakReference

/**
 * Class SplitViewActivity, activity for the split view that shows all the document's pages and the bookmarks
 *
 * @constructor Create empty SplitViewActivity
 */
class SplitViewActivity : AppCompatActivity(), OnItemListener {

    /**
     * Set by filterObserver; onCreateOptionsMenu inflates a menu only while this is true.
     */
    private var isBookmarkFilter = false
    /**
     * Turned on by the edit menu item and off by delete; while true, item taps mark bookmarks
     * instead of opening a page.
     */
    private var isEditMode = false
    private var invertColors = false
    /**
     * Must be non-null before viewModel is first read, because the factory below dereferences it
     * with !!.
     */
    var readerModel: ReaderModel? = null
    /**
     * Tab that setupSegmentControl selects on each start, taken from the intent's "filter" extra.
     */
    private var currentFilter: SplitViewType = SplitViewType.ALL
    /**
     * Created once in onStart, attached to the grid by setRecyclerView, and detached and released
     * in onDestroy.
     */
    private var itemClickListener: RecyclerViewOnItemClickListener? = null

    /**
     * Lazily built on first access, so the factory sees whatever readerModel holds at that moment.
     */
    private val viewModel: SplitViewViewModel by viewModels {
        SplitViewModelFactory(readerModel!!)
    }

    /**
     * The grid is rebuilt first, then the flag is updated, and only then is the menu invalidated,
     * so onCreateOptionsMenu reads the new filter.
     */
    private val filterObserver = Observer<SplitViewType> {
        setRecyclerView()
        isBookmarkFilter = it == SplitViewType.BOOKMARK
        invalidateOptionsMenu()
    }

    /**
     * Only the layout manager is replaced, so a row count that differs per configuration takes
     * effect while the adapter is kept.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
            recyclerView.layoutManager = createLayoutManager(
                WeakReference(this),
                resources.getInteger(R.integer.pdfreader_number_of_row),
                getReadingDirection()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pdfreader_activity_split_view)
        val toolBar = findViewById<Toolbar>(R.id.toolBar)
        setSupportActionBar(toolBar)
        intent.extras?.let { invertColors = it.getBoolean("invertColors", false) }
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(R.drawable.pdfreader_lecteur_arrow_down)
            setDisplayHomeAsUpEnabled(true)

            // Tint the arrow with the accent color
            val arrowIcon =
                resources.getDrawable(R.drawable.pdfreader_lecteur_arrow_down, this@SplitViewActivity.theme)
            // SRC_ATOP keeps the arrow's shape and alpha but paints it in the accent color.
            arrowIcon.colorFilter = PorterDuffColorFilter(
                colorFromResource(resources,R.color.pdfreader_colorAccent),
                PorterDuff.Mode.SRC_ATOP
            )
            setHomeAsUpIndicator(arrowIcon)
        }

        // A missing extra gives null, which falls back to ALL; an extra of any other type makes
        // the cast throw.
        currentFilter = intent.getSerializableExtra("filter") as SplitViewType? ?: SplitViewType.ALL
        // The insets callback resizes the top bar and its shadow; onDestroy clears this listener
        // again.
        findViewById<ConstraintLayout>(R.id.rootView).setUpWindowInsetsListener { windowInset ->
            resizeTopBar(this, windowInset)
            resizeShadowBar(this, windowInset)
        }
        // The observer runs once the activity is started, so the listener created in onStart
        // already exists when setRecyclerView first attaches it.
        viewModel.type().observe(this, filterObserver)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Outside the bookmark filter no items are inflated. In edit mode the delete menu replaces
        // the normal one.
        if (isBookmarkFilter) {
            if (isEditMode) {
                menuInflater.inflate(R.menu.pdfreader_splitview_delete_menu, menu)
            } else {
                menuInflater.inflate(R.menu.pdfreader_splitview_menu, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Teardown mirrors setup: the observer, insets listener, layout manager, adapter and touch
     * listener are all detached before the listener is released.
     */
    override fun onDestroy() {
        viewModel.type().removeObserver(filterObserver)
        findViewById<ConstraintLayout>(R.id.rootView).setOnApplyWindowInsetsListener(null)
        findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
            recyclerView.layoutManager = null
            recyclerView.adapter = null
            itemClickListener?.let { recyclerView.removeOnItemTouchListener(it) }
        }
        itemClickListener?.release()
        itemClickListener = null
        findViewById<TabLayout>(R.id.segmentControl).removeOnTabSelectedListener(segmentControlListener)
        super.onDestroy()

    }

    /**
     * In edit mode a tap only marks the bookmark. Otherwise the activity finishes, the reader
     * switches to PDF mode and jumps to the page behind the tapped position.
     */
    override fun onItemClick(position: Int) {
        if (isEditMode) {
            selectBookmarkToDelete(position)
            return
        }
        supportFinishAfterTransition()
        readerModel?.readingMode?.value = ModeType.PDF
        viewModel.goto(viewModel.thumb(position).pageIndex)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen. Edit and delete toggle isEditMode and rebuild the menu so the
        // matching menu is shown.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return super.onOptionsItemSelected(item)
            }

            R.id.edit -> {
                isEditMode = true
                invalidateOptionsMenu()
                return true
            }

            R.id.delete -> {
                isEditMode = false
                deleteSelectedBookmarks()
                invalidateOptionsMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Applies the slide-down exit animation.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.pdfreader_fade_in, R.anim.pdfreader_slide_out_down);
    }

    /**
     * Applies the slide-up enter animation.
     */
    override fun onResume() {
        super.onResume()
        overridePendingTransition(R.anim.pdfreader_slide_in_up, R.anim.pdfreader_fade_out);

    }

    override fun onStart() {
        super.onStart()
        // The listener is made on the first start and kept; setRecyclerView registers it once the
        // filter observer fires.
        itemClickListener = itemClickListener ?: RecyclerViewOnItemClickListener(WeakReference(this), WeakReference(this))
        // Run on every start. The listener is removed before it is added, so repeated starts never
        // register it twice.
        setupSegmentControl()
    }

    /**
     * Rebuilds the layout manager and adapter from scratch, which resets the scroll position; that
     * is why the current page is scrolled to at the end.
     */
    fun setRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
            val invertedColor = intent.extras?.getBoolean("invertedColor", false) ?: false
            val nbRow = resources.getInteger(R.integer.pdfreader_number_of_row)
            recyclerView.layoutManager = createLayoutManager(
                WeakReference(this),
                nbRow,
                getReadingDirection()
            )

            // In the bind lambda, item.first is the cell's holder and item.second the thumb it
            // shows.
            recyclerView.adapter = SplitViewAdapter(viewModel) { item ->
                item.first.label.setText(item.second.label)
                // A cell first gets the placeholder. It is replaced by the bundled thumbnail if
                // badThumbnail finds one, and later by the rendered bitmap.
                ResourcesCompat.getDrawable(resources,R.drawable.pdfreader_placeholder_thumbs,resources.newTheme()).let { thumbnail ->
                    item.first.thumbnail.setImageDrawable(thumbnail)
                    val thumb = badThumbnail(item.second.pageIndex)
                    if (thumb != null) {
                        item.first.thumbnail.setImageBitmap(thumb)
                    }
                }
                // Requests twice the intrinsic size of the drawable now shown; for example, a
                // 100x140 image asks for a 200x280 render.
                val size =
                    Size(item.first.thumbnail.drawable.intrinsicWidth * 2, item.first.thumbnail.drawable.intrinsicHeight*2)

                // Recycled holders may still have a render pending for an earlier page; disposing
                // it keeps that bitmap from landing on this cell.
                item.first.disposable?.dispose()
                // If renderThumb returns null, the disposable stays null and the cell keeps its
                // current image.
                item.first.disposable = viewModel.renderThumb(
                    index = item.second.pageIndex,
                    size = size,
                    invertColor = invertedColor
                )?.subscribe {
                    // The lock is taken on the activity instance.
                    synchronized(this) {
                        item.first.thumbnail.setImageBitmap(it)
                    }
                }

                // Reset on each bind because holders are reused. The star appears only under the
                // ALL filter, on pages that have a bookmark.
                item.first.favImg.visibility = View.INVISIBLE
                if (viewModel.filter == SplitViewType.ALL && item.second.hasBookmark) {
                    item.first.favImg.visibility = View.VISIBLE

                }
                item.first.favImg.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
            // Removing before adding keeps a single registration when the list is rebuilt.
            itemClickListener?.let {
                recyclerView.removeOnItemTouchListener(it)
                recyclerView.addOnItemTouchListener(it)
            }
            recyclerView.setHasFixedSize(true)
            // The reader's current page index is used directly as an adapter position.
            readerModel?.pageIndex?.value?.let { index ->
                recyclerView.layoutManager?.scrollToPosition(index)
            }
        }
    }

    /**
     * Get the orientation of the grid, depending on whether the reading direction is inverted
     *
     * @return Int, a constant that represent the way the user want to read the document
     */
    private fun getReadingDirection(): Int {
        // Not inverted gives a horizontal grid; inverted gives a vertical one.
        return if (!viewModel.isInverted()) {
            RecyclerView.HORIZONTAL
        } else {
            RecyclerView.VERTICAL
        }
    }

    /**
     * Remove bonus tab if unavailable
     * delete bonus tab if the user hasn't bonus in his document
     *
     * @param segmentControl TabLayout that holds the filter tabs
     */
    private fun removeBonusTabIfUnavailable(segmentControl: TabLayout) {
        // Removes the third tab only when there is no bonus content. The count check keeps later
        // starts from removing another tab.
        if (!viewModel.hasBonus()) {
            if (segmentControl.tabCount > 2) {
                segmentControl.removeTabAt(2)
            }
        }
    }

    /**
     * When the user selects a bookmark to delete, it is marked in the adapter
     * thanks to its pageIndex and position
     */
    private fun selectBookmarkToDelete(position: Int) {
        findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
            val adapter = recyclerView.adapter as SplitViewAdapter
            val pageIndex = viewModel.thumb(position).pageIndex
            adapter.selectBookmarkToDelete(pageIndex, position)
        }
    }

    /**
     * Removes the bookmarks selected for deletion and refreshes the list
     */
    private fun deleteSelectedBookmarks() {
        findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
            val adapter = recyclerView.adapter as SplitViewAdapter

            // Converts each marked entry with indexForReadingDirection, using the size of the ALL
            // collection and the inversion flag. toSet drops duplicates.
            val index = adapter.toDelete.map {
                ReaderUtils.indexForReadingDirection(
                    it,
                    viewModel.collectionSize(SplitViewType.ALL),
                    viewModel.isInverted(),
                )
            }.toSet()
            // The bookmarks are removed first and the selection is cleared, so the rebuilt list
            // shows neither the deleted bookmarks nor stale marks.
            viewModel.removeBookmarks(index)
            adapter.clearBookmarkToDelete()
            setRecyclerView()
        }
    }

    /**
     * Set up the segment control means the tabViewer that permit the user
     * to choose the filter (ALL, BONUS, BOOKMARK)
     */
    private fun setupSegmentControl() {
        findViewById<TabLayout>(R.id.segmentControl).run {
            removeOnTabSelectedListener(segmentControlListener)
            addOnTabSelectedListener(segmentControlListener)
            removeBonusTabIfUnavailable(this)
            // BOOKMARK maps to tab 1, BONUS to tab 2, and everything else to tab 0, matching the
            // listener below.
            when (currentFilter) {
                SplitViewType.BOOKMARK -> selectTab(getTabAt(1))
                SplitViewType.BONUS -> selectTab(getTabAt(2))
                else -> selectTab(getTabAt(0))
            }
        }
    }

    private val segmentControlListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let {
                // A null tab is ignored, and unknown positions fall back to ALL.
                when (it.position) {
                    0 -> viewModel.filter = SplitViewType.ALL
                    1 -> viewModel.filter = SplitViewType.BOOKMARK
                    2 -> viewModel.filter = SplitViewType.BONUS
                    else -> viewModel.filter = SplitViewType.ALL
                }
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) = Unit
        override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
    }

    /**
     * Get bad thumbnail return null or a bitmap for the thumbnail
     *
     * @param pageIndex Int, index of the page we want a thumbnail
     * @return null or a Bitmap which is the thumbnail
     */
    fun badThumbnail(pageIndex: Int): Bitmap? {
        // Returns a thumbnail only when the document's data provider is a DlyPdfDataProvider; any
        // null step along the chain, or any other provider, yields null.
        return ((readerModel?.document?.documentSource?.dataProvider as? DlyPdfDataProvider)?.dlyData)?.getThumbnail(
            pageIndex
        )
    }
}

internal fun createLayoutManager(
    context: WeakReference<SplitViewActivity>,
    nbRow: Int,
    direction: Int
): GridLayoutManager {
    // The activity must still be reachable, because !! throws otherwise. Only its application
    // context is passed on, with nbRow as the span count.
    return RtlGridLayoutManager(context.get()!!.applicationContext, nbRow, direction)
}
