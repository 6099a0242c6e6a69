/*
 * Extension functions on ReaderActivity that drive the reader's menu: the segment-control tabs
 * (table of contents, split view, PDF mode, article mode), the bottom-bar buttons (accessibility,
 * search, bookmark, share), the animated top and bottom bars, and assorted dialogs and popups.
 * asMenuAction builds the MenuAction object that owns the gesture detector, the tab listener, the
 * bar show/hide logic and the window-insets sizing. destroyMenu detaches what asMenuAction
 * attached. The pieces share state through readerViewModel.readerModel.readingMode, the activity's
 * state, numberOfEntity and couroutineJob. setSegmentControl calls refreshNumberOfArticle before
 * deciding which tabs to show, and it detaches its own listener while selecting tabs in code.
 */
package com.elvavia.pdfreader.ui.extension

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Insets
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import com.google.android.material.tabs.TabLayout
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.TocSize
import com.elvavia.pdfreader.core.TocType
import com.elvavia.pdfreader.core.extension.event
import com.elvavia.pdfreader.core.savePrefs
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import com.elvavia.pdfreader.core.viewmodel.extension.addBookmark
import com.elvavia.pdfreader.core.viewmodel.extension.getBookmarksSorted
import com.elvavia.pdfreader.core.viewmodel.extension.removeBookmarks
import com.elvavia.pdfreader.ui.AccessibilityBottomSheetDialogFragment
import com.elvavia.pdfreader.ui.HelpActivity
import com.elvavia.pdfreader.ui.MenuGesture
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.SplitViewActivity
import com.elvavia.pdfreader.ui.SplitViewType
import com.elvavia.pdfreader.ui.articlefragment.FilteredTocFragment
import com.elvavia.pdfreader.ui.articlefragment.TocActivity
import com.elvavia.pdfreader.ui.delegate.MenuAction
import com.elvavia.pdfreader.ui.pdffragment.themeMode
import com.elvavia.pdfreader.ui.pdffragment.search
import com.elvavia.pdfreader.ui.toBase1
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.ui.settings.SettingsModePicker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Refreshes every piece of menu chrome after the reading mode or page changes;
 * invalidateOptionsMenu makes the system prepare the options menu again so items such as the
 * bookmark entry are re-evaluated.
 */
fun ReaderActivity.updateView() {
    readerInterface.identifierDisplayControl()
    readerMenu.setSegmentControl()
    readerMenu.setBottomBar()
    invalidateOptionsMenu()
}

/**
 * Tab 3 is the article tab. With the default -1 it shows the bare title. A count of 0 to 3 appends
 * it in parentheses: 2 gives the title followed by "(2)". Anything above 3 replaces the whole text
 * with "(3+)".
 */
fun ReaderActivity.setArticleSegmentTitle(value: Int = -1) {
    val segmentControl = findViewById<TabLayout>(R.id.segmentControl)
    val tab = segmentControl.getTabAt(3)
    tab?.text = if (value > -1) {
        if (value > 3) {
            "(3+)"
        } else {
            getString(R.string.READER_SEGMENTCONTROL_ARTICLE) + "(" + value + ")"
        }
    } else {
        getString(R.string.READER_SEGMENTCONTROL_ARTICLE)
    }
}

/**
 * Counts the XML entities that cover at least one visible page. Zero-based state pages 4 and 5
 * become 5 and 6 through toBase1, so an entity listing page 6 is counted. The count is left
 * untouched when the document has no XML. It becomes 0 when the provider is null, and also when
 * state is null, because every entity then tests false.
 */
fun ReaderActivity.refreshNumberOfArticle() {
    if (readerViewModel.readerModel.hasXML) {
        numberOfEntity = readerViewModel.xmlProvider?.entities?.count { entity ->
            state?.pages?.any { page ->
                entity.page.contains(page.toBase1())
            } ?: false
        } ?: 0
    }
}

/**
 * Selecting a tab in code fires any attached OnTabSelectedListener, so callers that must not
 * trigger navigation detach the listener first, as setSegmentControl does.
 */
fun ReaderActivity.segmentControlAt(position: Int) {
    val segmentControl = findViewById<TabLayout>(R.id.segmentControl)
    val tab = segmentControl.getTabAt(position)
    segmentControl.selectTab(tab)
}

/**
 * Inflates layoutId into a popup sized to its content horizontally and to height vertically. The
 * activity must contain a view with id menu to anchor on. Because the popup has a background and
 * is outside-touchable and focusable, it is dismissed by touches outside it. The popup is returned
 * so the caller can dismiss it.
 */
fun Activity.displayPopupWindow(layoutId: Int, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT): PopupWindow {
    val view = findViewById<View>(R.id.menu)
    val popup = PopupWindow(this)
    val layout = layoutInflater.inflate(layoutId, null)
    popup.contentView = layout
    popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
    popup.height = height
    popup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.pdfreader_rect_white))
    popup.elevation = resources.getDimension(R.dimen.pdfreader_elevation)
    popup.isOutsideTouchable = true
    popup.isFocusable = true

    popup.showAsDropDown(view, 0,0)
    popup.showAtLocation(layout, Gravity.CENTER, 0, 0)

    return popup
}

/**
 * SINGLE_TOP reuses a TocActivity already at the top of the stack instead of stacking a second
 * one. The article fragment's model is passed as the extra, which is null when there is no article
 * fragment. The exit animation is a no-op, so the reader stays still while the TOC slides up. The
 * event is logged only when state is set.
 */
fun ReaderActivity.openToc() {
    val intent = Intent(this, TocActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    intent.putExtra("model", fragarticle?.model)
    startActivity(intent)
    overridePendingTransition(R.anim.pdfreader_slide_in_up, R.anim.pdfreader_no_animation)
    state?.apply {
        Logger.event("null",
            infosForLogger(),
            "null",
            "click_summary_panel")
    }

}

/**
 * Runs only when state is non-null, and the !! throws if the XML provider is missing. It builds a
 * TOC restricted to the current pages and shows it as a dialog fragment.
 */
fun ReaderActivity.openFilteredToc() {
    state?.apply {
        val provider = readerViewModel.xmlProvider!!
        val rxeViewModel = RxeViewModel(provider, readerDelegate?.get()?.themeRxe() ?: Uri.EMPTY)
        val tocViewModel = TocViewModel(TocSize.FILTERED, rxeViewModel.filteredToc(pages.toSet()))
        // The observer is bound to the activity's lifecycle; the dismiss listener removes it so
        // that reopening does not stack observers.
        tocViewModel.goto().observe(this@openFilteredToc, tocObserver)
        var filteredTocFrag: FilteredTocFragment? = FilteredTocFragment.newInstance(tocViewModel, rxeViewModel, pages)
        filteredTocFrag?.show(supportFragmentManager, "fragment_filtered_toc")
        // show() only schedules the fragment transaction. Executing it now creates the dialog, so
        // filteredTocFrag.dialog is non-null when the dismiss listener is attached.
        supportFragmentManager.executePendingTransactions()
        // On dismiss it calls setEntityToGo, detaches the goto observer and this listener, and
        // drops the fragment reference.
        filteredTocFrag?.dialog?.setOnDismissListener {
            tocViewModel.setEntityToGo()
            tocViewModel.goto().removeObserver(tocObserver)
            filteredTocFrag?.dialog?.setOnDismissListener(null)
            filteredTocFrag?.dismiss()
            filteredTocFrag = null
        }
    }
}

/**
 * The split view receives the tab filter and whether the PDF colors are currently inverted; the
 * flag is false when the PDF fragment or its configuration is absent.
 */
fun ReaderActivity.openSplitView(filter: SplitViewType = SplitViewType.ALL) {
    val invertedColor = fragpdf?.pspdffragment?.configuration?.isInvertColors == true
    val intent = Intent(this, SplitViewActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.putExtra("filter", filter)
    intent.putExtra("invertedColor", invertedColor)
    startActivity(intent)
    overridePendingTransition(R.anim.pdfreader_slide_in_up, R.anim.pdfreader_no_animation)
    state?.apply {
        Logger.event("null",
            infosForLogger(),
            "null",
            "open_splitview")
    }
}

/**
 * The bookmark menu entry is visible only when at least one bookmark exists. A null provider
 * counts as empty, so the entry is hidden.
 */
fun ReaderActivity.setMyBookMarkMenuItem(menu: Menu?) {
    val bookmarkItem = menu?.findItem(R.id.mybookmark)
    if (bookmarkItem != null) {
        bookmarkItem.isVisible = readerViewModel.readerModel.bookmarksProvider?.bookmarks.isNullOrEmpty() != true
    }
}

/**
 * In article mode the current page is the article model's PDF page index; otherwise it is
 * readerViewModel.uniformizedCurrentIndex(). If a bookmark matches that index, the button offers
 * removal and the badge is shown.
 */
fun ReaderActivity.refreshBookmarkButton() {
    val doesItContainPage = readerViewModel.getBookmarksSorted().firstOrNull {
        if (readerViewModel.readerModel.readingMode.value == ModeType.ARTICLE) {
            fragarticle?.model?.currentPdfPageIndex == it.pageIndex
        } else {
            readerViewModel.uniformizedCurrentIndex() == it.pageIndex
        }
    }
    if (doesItContainPage == null) {
        findViewById<AppCompatButton>(R.id.btn_bookmark)?.text = getString(R.string.READER_BOOKMARK)
        findViewById<ImageView>(R.id.badge)?.visibility = View.INVISIBLE
    } else {
        findViewById<AppCompatButton>(R.id.btn_bookmark)?.text = getString(R.string.READER_REMOVE_BOOKMARK)
        findViewById<ImageView>(R.id.badge)?.visibility = View.VISIBLE
    }
}

/**
 * Nothing happens once the weak context has been cleared. Otherwise the preference is written
 * right after showing the dialog, not in a button handler, so it is stored as false whichever
 * answer the user gives or if the dialog is dismissed.
 */
fun ReaderActivity.popUpHelp() {
    weakContext.get()?.let { weakref ->
        val builder = AlertDialog.Builder(weakref)
        builder.setMessage(R.string.READER_FIRST_OPEN)
            .setPositiveButton(R.string.READER_YES, DialogInterface.OnClickListener { _, _ ->
                startActivity(Intent(weakref, HelpActivity::class.java))
            })
            .setNegativeButton(R.string.READER_NO) { _, _ -> }
        builder.create()
        builder.show()
        ReaderUtils.prefs(applicationContext).savePrefs("READER_FIRST_OPEN", false)
    }
}

/**
 * The transparent window background lets the shapes in pdfreader_about show without the default
 * dialog frame; the close button only dismisses the dialog.
 */
fun ReaderActivity.aboutAlertDialog() {
    val aboutDialog = Dialog(this)
    aboutDialog.apply {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.pdfreader_about)
        setOnDismissListener { }
        findViewById<TextView>(R.id.version)?.text = "PDFReader 7.4\n8.3.3\n2304182304"
        findViewById<Button>(R.id.btn_close_popup)?.setOnClickListener { aboutDialog.dismiss() }
    }
    aboutDialog.show()
}

/**
 * In article mode the current entity is shared as is. In other modes a temporary Entity is built
 * whose page list holds the visible pages in 1-based form, e.g. pages 0 and 1 become [1, 2]. Every
 * map value is turned into a string before being handed to the delegate. Nothing is shared when
 * state is null or the delegate reference is gone.
 */
fun ReaderActivity.shared() {
    val entity = when (readerViewModel.readerModel.readingMode.value) {
        ModeType.ARTICLE -> state?.entity
        else -> state?.pages?.let { pages ->
            Entity().apply {
                page = pages.map { it.toBase1() }.toMutableList()
            }
        }
    }
    entity?.let {

        it.toMap().mapValues { entry -> entry.value.toString() }
    }?.also {
        readerDelegate?.get()?.shared(it)
    }
}

/**
 * Property initializers and the init block of this object run in textual order. menuGesture is set
 * to null before init assigns it; an initializer placed after init would overwrite the gesture.
 * segmentControlListener is initialized after init, which does not use it.
 */
internal fun ReaderActivity.asMenuAction(): MenuAction {

    val activity = this

    return object: MenuAction {

        /**
         * Exposed through MenuAction so that touch events can be routed to the menu's gesture
         * handling, including double taps via MenuGesture.
         */
        override var gestureDetectorCompat: GestureDetectorCompat? = null
        private var menuGesture: MenuGesture? = null
        /**
         * Undoes what init and setBottomBar attached: the insets listener, the tab listener and
         * tabs, the four button click listeners and the gesture objects. This drops the references
         * those listeners hold back to the activity.
         */
        override fun destroyMenu() {
            findViewById<ConstraintLayout>(R.id.rootView)?.setOnApplyWindowInsetsListener(null)

            findViewById<TabLayout>(R.id.segmentControl)?.let {
                segmentControlListener?.apply { it.removeOnTabSelectedListener(this)}
                it.removeAllTabs()
            }

            segmentControlListener = null

            findViewById<AppCompatButton>(R.id.btn_accessibility)?.setOnClickListener(null)
            findViewById<AppCompatButton>(R.id.btn_search)?.setOnClickListener(null)
            findViewById<AppCompatButton>(R.id.btn_bookmark)?.setOnClickListener(null)
            findViewById<AppCompatButton>(R.id.btn_shared)?.setOnClickListener(null)

            gestureDetectorCompat?.setOnDoubleTapListener(null)
            gestureDetectorCompat = null
            menuGesture = null
        }

        /**
         * Layout, scroll-direction and scroll-mode changes are each persisted under their enum
         * name and then applied through fragpdf.changeConfiguration(). A theme change is only
         * persisted, and screen-timeout changes are ignored.
         */
        override var configurationInterface: SettingsModePicker.OnModeChangedListener? = object: SettingsModePicker.OnModeChangedListener {
            override fun OnPageLayoutChange(layout: PageLayoutMode) {
                ReaderUtils.prefs(applicationContext).savePrefs("LAYOUT_MODE", layout.name)
                fragpdf?.changeConfiguration()
            }

            override fun OnScreenTimeoutChange(timeout: Long) {
            }

            override fun OnScrollDirectionChange(direction: PageScrollDirection) {
                ReaderUtils.prefs(applicationContext).savePrefs("SCROLL_DIRECTION", direction.name)
                fragpdf?.changeConfiguration()
            }

            override fun OnScrollModeChange(mode: PageScrollMode) {
                ReaderUtils.prefs(applicationContext).savePrefs("SCROLL_MODE", mode.name)
                fragpdf?.changeConfiguration()
            }

            override fun OnThemeChange(theme: ThemeMode) {
                ReaderUtils.prefs(applicationContext).savePrefs("THEME_MODE", theme.name)
            }

        }

        /**
         * Runs when asMenuAction creates the object: wires the gesture detector with this object
         * as its host and resizes both bars on each window-insets dispatch to the root view.
         */
        init {
            val gesture = MenuGesture(this)
            menuGesture = gesture
            gestureDetectorCompat = GestureDetectorCompat(applicationContext, gesture)
            gestureDetectorCompat?.setOnDoubleTapListener(menuGesture)

            val baseView = findViewById<ConstraintLayout>(R.id.rootView)

            baseView.setUpWindowInsetsListener { insets ->
                resizeTopBar(activity.activity(), insets)
                resizeBottomBar(insets)
            }
        }

        /**
         * Lazy, so the bar animations are loaded on the first animated toggle rather than at menu
         * creation.
         */
        private val topBarUp: Animation by lazy {
            AnimationUtils.loadAnimation(applicationContext, R.anim.pdfreader_topbar_up)
        }
        private val bottomBarUp: Animation by lazy {
            AnimationUtils.loadAnimation(applicationContext, R.anim.pdfreader_bottombar_up)
        }

        private val topBarDown: Animation by lazy {
            AnimationUtils.loadAnimation(applicationContext, R.anim.pdfreader_topbar_down)
        }
        private val bottomBarDown: Animation by lazy {
            AnimationUtils.loadAnimation(applicationContext, R.anim.pdfreader_bottombar_down)
        }

        /**
         * Without animation the bars flip instantly and the system bar style follows. With
         * animation, toggleBars does both the animation and the style update.
         */
        private fun updateMenuVisibility(animated: Boolean){
            if(!animated) {
                barMenuVisibility = !barMenuVisibility
                setUISystemBarStyle(barMenuVisibility, window)
            } else {
                toggleBars()
            }
        }

        /**
         * Tab 0 opens the TOC, tab 1 the split view, tab 2 switches to PDF mode and tab 3 to
         * article mode. The Main-dispatcher coroutines are posted, so updateView and updateBonus
         * below run before their bodies.
         */
        var segmentControlListener: TabLayout.OnTabSelectedListener? = object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                readerInterface.tapOnAction()
                tab?.apply {
                    when (position) {
                        0 -> {
                            // After the short delay, setSegmentControl reselects the tab that
                            // matches the reading mode, so the TOC tab does not stay highlighted
                            // once the TOC activity opens.
                            GlobalScope.launch(Dispatchers.Main) {
                                delay(50)
                                setSegmentControl()
                                openToc()
                            }

                        }
                        1 -> {
                            GlobalScope.launch(Dispatchers.Main) {
                                delay(50)
                                setSegmentControl()
                                openSplitView()
                            }
                        }
                        2 -> {
                            readerViewModel.readerModel.readingMode.value = ModeType.PDF
                        }
                        // With no article on the visible pages nothing happens. With exactly one
                        // article the mode switches straight to ARTICLE. With several, a document
                        // that has a TOC opens the filtered TOC picker, and one without a TOC
                        // switches to ARTICLE mode directly.
                        3 -> {
                            GlobalScope.launch(Dispatchers.Main) {
                                if (numberOfEntity < 1) {
                                    return@launch
                                } else if (numberOfEntity == 1) {
                                    readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
                                    delay(50)
                                    setSegmentControl()
                                    return@launch
                                }
                                if (readerViewModel.readerModel.hasToc) {
                                    openFilteredToc()
                                } else {
                                    readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
                                }
                                delay(50)
                                setSegmentControl()
                            }
                        }
                    }
                    updateView()
                    state?.let { updateBonus(it) }
                }

            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        }
        /**
         * Cancelling the pending job means only the latest request toggles the bars. A horizontal
         * swipe's 2000 ms toggle is dropped if another toggle is requested within that time.
         */
        override fun toggleMenu(animated: Boolean, delay: Long) {
            couroutineJob?.cancel()
            couroutineJob = GlobalScope.launch(Dispatchers.Main) {
                delay(delay)
                updateMenuVisibility(animated)
            }
        }

        /**
         * The visibility state lives in the views: the getter reads the top container. The setter
         * uses INVISIBLE, which keeps the bars' layout space. Showing first refreshes the segment
         * control so the selected tab matches the current mode.
         */
        override var barMenuVisibility: Boolean
            get() = findViewById<ConstraintLayout>(R.id.top_container).visibility == View.VISIBLE
            set(value) {
                val toolBar = findViewById<ConstraintLayout>(R.id.top_container)
                val bottomBar = findViewById<ConstraintLayout>(R.id.bottom_container)
                if (!value) {
                    toolBar?.visibility = View.INVISIBLE
                    bottomBar?.visibility = View.INVISIBLE
                } else {
                    setSegmentControl()
                    toolBar?.visibility = View.VISIBLE
                    bottomBar?.visibility = View.VISIBLE
                }
            }

        override fun restoreStatusBarStyle() { setUISystemBarStyle(barMenuVisibility, window) }

        /**
         * Vertical swipes hide the bars immediately; horizontal swipes hide them after 2000 ms.
         */
        override fun verticalSwipe(point: PointF ) = showMenuOnSwipe(point)

        override fun horizontalSwipe(point: PointF) = showMenuOnSwipe(point, 2000)

        // Hides the visible bars when the swipe starts above the bottom bar
        private fun showMenuOnSwipe(point: PointF, delay: Long = 0) {
            val bottomBar = findViewById<ConstraintLayout>(R.id.bottom_container)
            // Screen coordinates grow downward, so point.y below bottomBar.y means the swipe began
            // above the bar's top edge. Swipes starting on the bottom bar leave the menu alone.
            if (barMenuVisibility && !(point.y >= bottomBar.y)) {
                toggleMenu(true, delay)
            }
        }

        /**
         * The listener is detached before tabs are selected in code; otherwise segmentControlAt
         * would run onTabSelected, which calls updateView and so this method again, and could open
         * the TOC or split view.
         */
        override fun setSegmentControl() {
            val segmentControl = findViewById<TabLayout>(R.id.segmentControl)
            segmentControlListener?.apply {
                segmentControl.removeOnTabSelectedListener(this)
            }
            if (readerViewModel.readerModel.readingMode.value == ModeType.ARTICLE) {
                segmentControlAt(3)
            } else {
                segmentControlAt(2)
            }
            // The TOC tab is shown only for a JSON table of contents and removed from the layout
            // otherwise.
            when (readerViewModel.tocType()) {
                TocType.JSON -> segmentControl.getTabAt(0)?.view?.visibility = View.VISIBLE
                else -> segmentControl.getTabAt(0)?.view?.visibility = View.GONE
            }
            refreshNumberOfArticle()
            val provider = readerViewModel.xmlProvider
            // The article tab depends on the document having any entities at all, not on
            // numberOfEntity for the visible pages.
            val articleVisibility = if (  readerViewModel.readerModel.hasXML && provider?.entities?.isNotEmpty() == true ) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            segmentControl.getTabAt(3)?.view?.visibility = articleVisibility
            // Removing before adding keeps a single registration even if the listener was already
            // attached.
            segmentControlListener?.apply {
                segmentControl.removeOnTabSelectedListener(this)
                segmentControl.addOnTabSelectedListener(this)
            }
        }

        /**
         * Plays the hide or show animations, then sets barMenuVisibility, whose setter changes the
         * containers' visibility at once, so the animation runs on views already in their final
         * visibility.
         */
        private fun toggleBars() {
            val topContainer = findViewById<ConstraintLayout>(R.id.top_container)
            val bottomContainer = findViewById<ConstraintLayout>(R.id.bottom_container)
            if (barMenuVisibility) {
                topContainer?.startAnimation(topBarUp)
                bottomContainer?.startAnimation(bottomBarDown)
                barMenuVisibility = false
            } else {
                topContainer?.startAnimation(topBarDown)
                bottomContainer?.startAnimation(bottomBarUp)
                barMenuVisibility = true
            }
            setUISystemBarStyle(barMenuVisibility, window)
        }

        /**
         * Makes the bottom container tall enough for the menu plus the bottom system inset, e.g. a
         * 48 px inset and a 56 px menu give 104 px. The menu's margins are then set from the same
         * insets.
         */
        private fun resizeBottomBar(
            windowInsets: WindowInsets
        ) {
            val bottomcontainer = findViewById<ConstraintLayout>(R.id.bottom_container)
            val bottomMenu = findViewById<ConstraintLayout>(R.id.bottomBar)
            // newInsets yields an Insets on API 30 (R) and above and a Rect below; the casts that
            // follow rely on the same SDK check.
            val insets: Any = newInsets(windowInsets)

            bottomcontainer.layoutParams.height = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> (insets as Insets).bottom + bottomMenu.layoutParams.height
                else -> (insets as Rect).bottom + bottomMenu.layoutParams.height
            }

            bottomMenu.layoutParams = setMargins(
                insets,
                bottomMenu.layoutParams as ConstraintLayout.LayoutParams
            )

        }

        /**
         * Each button listener is cleared and reassigned, so calling this again from updateView
         * leaves exactly one handler per button.
         */
        override fun setBottomBar() {
            findViewById<AppCompatButton>(R.id.btn_accessibility)?.setOnClickListener(null)
            findViewById<AppCompatButton>(R.id.btn_accessibility)?.setOnClickListener {
                readerInterface.tapOnAction()
                fragpdf?.apply {
                    // Before showing the sheet, the view model's appearance is synced from the PDF
                    // fragment's theme and its TTS flag from the article fragment, which defaults
                    // to false.
                    accessiblityViewModel.updateAppearance(themeMode())
                }
                accessiblityViewModel.onActiveTTS(fragarticle?.ttsIsActive ?:false)
                val frag = AccessibilityBottomSheetDialogFragment(accessiblityViewModel)
                frag.show(supportFragmentManager, "BottomSheet")
                // Forces the fragment transaction so frag.dialog exists when the dismiss listener
                // is attached.
                supportFragmentManager.executePendingTransactions()
                // On dismiss the observers are dropped and the fragment is removed with commitNow,
                // so it is gone before this listener returns.
                frag.dialog?.setOnDismissListener {
                    frag.dialog?.setOnDismissListener(null)
                    accessiblityViewModel.model().removeObservers(this@asMenuAction)
                    frag.dismiss()
                    supportFragmentManager.beginTransaction().apply {
                        remove(frag)
                        commitNow()
                    }
                }
                // Clearing the observers before observing prevents repeated opens from adding a
                // second accessibilityObserver.
                accessiblityViewModel.model().removeObservers(this@asMenuAction)
                accessiblityViewModel.model().observe(this@asMenuAction, accessibilityObserver)
                state?.infosForLogger()?.also {
                    Logger.event("nil", it, "accessibility", "open_settings")
                }
            }
            findViewById<AppCompatButton>(R.id.btn_search)?.setOnClickListener(null)
            findViewById<AppCompatButton>(R.id.btn_search)?.setOnClickListener {
                readerInterface.tapOnAction()
                // Text-to-speech in the article view is switched off before the PDF search starts.
                fragarticle?.apply {
                    ttsIsActive = false
                }
                fragpdf?.apply {
                    search()
                }
            }
            findViewById<AppCompatButton>(R.id.btn_bookmark)?.setOnClickListener(null)
            findViewById<AppCompatButton>(R.id.btn_bookmark)?.setOnClickListener {
                readerInterface.tapOnAction()

                // The bookmarked index is the article's PDF page in article mode and the
                // uniformized index otherwise, falling back to 0 when neither is available.
                val pdfHash = when (readerViewModel.readerModel.readingMode.value) {
                    ModeType.ARTICLE -> fragarticle?.model?.currentPdfPageIndex
                    else -> {
                        readerViewModel.uniformizedCurrentIndex()
                    }
                } ?: 0

                val doesItContainPage = readerViewModel.getBookmarksSorted().firstOrNull { it.pageIndex == pdfHash }

                // A toggle: with page 7 already bookmarked, a tap removes {7}; otherwise a tap
                // adds it. The options menu and the button label are then refreshed to match.
                if (doesItContainPage == null) {
                    readerViewModel.addBookmark(pdfHash)
                } else {
                    readerViewModel.removeBookmarks(setOf(pdfHash))
                }
                invalidateOptionsMenu()
                refreshBookmarkButton()
            }
            findViewById<AppCompatButton>(R.id.btn_shared)?.setOnClickListener(null)
            // Sharing goes through shared(), which builds the entity map from the current mode and
            // pages.
            findViewById<AppCompatButton>(R.id.btn_shared)?.setOnClickListener {
                readerInterface.tapOnAction()
                shared()
            }
        }

    }
}
