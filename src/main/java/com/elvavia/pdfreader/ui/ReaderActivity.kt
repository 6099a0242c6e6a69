/*
 * Hosts a reader screen that keeps a PDF page fragment and an article (RXE/XML) fragment in one
 * container and shows only one, chosen by the readingMode LiveData in ReaderViewModel. onCreate
 * builds the view model and both fragments from the delegate's URIs and launches a loading
 * activity; the startActivityForResult override reacts to that launch by attaching the fragments
 * hidden. onStart wires the toolbar and the mode observer, and onAttachedToWindow picks the first
 * mode. Each mode change swaps the visible fragment and the LiveData that keeps them in step: page
 * index in PDF mode, entity index in article mode. onDestroy unhooks observers, analytics,
 * listeners and delegates.
 */
@file:JvmName("ReaderActivityKt")

package com.elvavia.pdfreader.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.google.android.material.tabs.TabLayout
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ModeType
import com.elvavia.pdfreader.core.TocSize
import com.elvavia.pdfreader.core.delegate.ArticleAnalyticsDelegate
import com.elvavia.pdfreader.core.extension.closeReader
import com.elvavia.pdfreader.core.model.reader.AccessibilityModel
import com.elvavia.pdfreader.core.model.reader.ReaderState
import com.elvavia.pdfreader.core.model.reader.pageChangedIndex
import com.elvavia.pdfreader.core.provider.pdf.DlyPdfDataProvider
import com.elvavia.pdfreader.core.viewmodel.AccessibilityViewModel
import com.elvavia.pdfreader.core.viewmodel.ReaderViewModel
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.ui.articlefragment.ArticleXmlFragment
import com.elvavia.pdfreader.ui.articlefragment.TocActivity
import com.elvavia.pdfreader.ui.articlefragment.XMLAnalytics
import com.elvavia.pdfreader.ui.delegate.HandleWith
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import com.elvavia.pdfreader.ui.delegate.MenuAction
import com.elvavia.pdfreader.ui.delegate.ReaderActivityDelegate
import com.elvavia.pdfreader.ui.delegate.ReaderBonusDelegate
import com.elvavia.pdfreader.ui.delegate.ReaderDelegate
import com.elvavia.pdfreader.ui.extension.ArticleJsImpl
import com.elvavia.pdfreader.ui.extension.BrightnessLookup
import com.elvavia.pdfreader.ui.extension.aboutAlertDialog
import com.elvavia.pdfreader.ui.extension.asMenuAction
import com.elvavia.pdfreader.ui.extension.asReaderActivityDelegate
import com.elvavia.pdfreader.ui.extension.changeScreenBrightness
import com.elvavia.pdfreader.ui.extension.cleanBonusClosure
import com.elvavia.pdfreader.ui.extension.colorFromResource
import com.elvavia.pdfreader.ui.extension.currentScreenBrightness
import com.elvavia.pdfreader.ui.extension.openBonuses
import com.elvavia.pdfreader.ui.extension.openSplitView
import com.elvavia.pdfreader.ui.extension.popUpHelp
import com.elvavia.pdfreader.ui.extension.refreshBookmarkButton
import com.elvavia.pdfreader.ui.extension.setArticleSegmentTitle
import com.elvavia.pdfreader.ui.extension.setClosureTimeInterval
import com.elvavia.pdfreader.ui.extension.setMyBookMarkMenuItem
import com.elvavia.pdfreader.ui.extension.updateView
import com.elvavia.pdfreader.ui.pdffragment.PDFAnalytics
import com.elvavia.pdfreader.ui.pdffragment.PDFFragment
import com.elvavia.pdfreader.ui.pdffragment.openSettings
import com.pspdfkit.analytics.AnalyticsClient
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class ReaderActivity : AppCompatActivity() {

    /**
     * Supplies the file URI, theme, title, bookmark and URL handling, and it is read during
     * onCreate, so it must be set before the activity is created; isReaderReady reports false when
     * it is null.
     */
    var readerDelegate: WeakReference<ReaderDelegate>? = null
    var readerBonusDelegate: WeakReference<ReaderBonusDelegate>? = null
    internal lateinit var readerViewModel: ReaderViewModel
    private var articleFragment: ArticleXmlFragment? = null
    private var pdfFragment: PDFFragment? = null
    internal var displayBonus = false
    internal var couroutineJob: Job? = null
    internal var state: ReaderState? = null
    /**
     * Each read recomputes the state: it gathers the visible PDF pages, the current article entity
     * and the mode (PDF when unset), passes them to readerViewModel.updateState, then stores and
     * returns readerViewModel.state, so reading this property has side effects.
     */
    internal var newstate: ReaderState? = null
        get() {
            val pages = visiblePdfPages()
            val entity = articleFragment?.model?.let { it.entityAt(it.currentEntityIndex) }
            readerViewModel.updateState(
                pages,
                readerViewModel.readerModel.readingMode.value ?: ModeType.PDF,
                entity
            )
            field = readerViewModel.state
            return field
        }

    /**
     * Any non-null fragment assigned here is given the shared XMLAnalytics instance before it is
     * stored, so it is already attached by the time the fragment is added.
     */
    internal var fragarticle: ArticleXmlFragment?
        get() = articleFragment
        set(value) {
            value?.analytics = articleAnalytics
            articleFragment = value
        }
    /**
     * The setter attaches PDF analytics on every assignment, including null; once onDestroy has
     * cleared readerPdfAnalytics, get() returns null and the attach is skipped.
     */
    internal var fragpdf: PDFFragment?
        get() = pdfFragment
        set(value) {
            (readerPdfAnalytics.get() as? PDFAnalytics)?.attachAnalytics()
            pdfFragment = value
        }

    /**
     * The flag is mirrored onto the share button; the safe call skips the button when the view
     * cannot be found.
     */
    var sharedIsEnabled = false
        set(value) {
            findViewById<AppCompatButton>(R.id.btn_shared)?.isEnabled = value
            field = value
        }
    /**
     * Helper objects reach the activity only through this reference; onDestroy clears it, after
     * which their get() calls return null.
     */
    internal val weakContext: WeakReference<ReaderActivity> = WeakReference<ReaderActivity>(this)
    internal val accessiblityViewModel by viewModels<AccessibilityViewModel>()
    internal val readerInterface: ReaderActivityDelegate by lazy { asReaderActivityDelegate() }
    internal val articleJsInterface: JavascriptActionDelegate by lazy { ArticleJsImpl(weakContext) }
    private val articleAnalytics: ArticleAnalyticsDelegate by lazy { XMLAnalytics(weakContext) }
    /**
     * Created lazily, first when the fragpdf setter runs in onCreate.
     */
    internal val readerPdfAnalytics by lazy { WeakReference<AnalyticsClient>(PDFAnalytics(weakContext)) }

    internal val readerMenu: MenuAction by lazy { asMenuAction() }

    /**
     * changeMode switches this between the PDF and article menus, and onCreateOptionsMenu inflates
     * whichever is current.
     */
    internal var menuId: Int = R.menu.pdfreader_pdf_menu
    /**
     * rxeObserver follows the article entity index and observer follows the PDF page index;
     * setObserverForXML and setObserverForPDF keep at most one of them attached to this activity.
     */
    internal val rxeObserver = Observer<Int> { showEntity(it) }
    internal val observer = Observer<Int> { syncIndex(it) }
    internal val readingModeObserver = Observer<ModeType> { changeMode(it) }

    /**
     * Pushes each accessibility change to the menu theme and to both fragments, including whether
     * text to speech is active.
     */
    internal val accessibilityObserver = Observer<AccessibilityModel> {
        readerMenu.configurationInterface?.OnThemeChange(it.appearance)
        pdfFragment?.changeConfiguration()
        articleFragment?.changeConfiguration(it)
        articleFragment?.ttsIsActive = it.ttsIsActive
    }

    /**
     * pair.second is looked up as an entity id in the article model, and an unknown id does
     * nothing at all, not even returning to reading; for example, FULL with an entity on pages [4,
     * 5] while in PDF mode calls syncIndex(4).
     */
    internal val tocObserver = Observer<Pair<TocSize, String>> { pair ->
        articleFragment?.model?.entity(pair.second)?.let { entity ->
            when (pair.first) {
                TocSize.FULL -> {
                    // Entities without pages are ignored in FULL mode, because both branches need
                    // a position to go to.
                    if (entity.pageIndex.isNotEmpty()) {
                        if (readerViewModel.readerModel.readingMode.value == ModeType.PDF)
                            syncIndex(entity.pageIndex.first())
                        else
                            showEntity(entity.entityIndex)
                    }
                }
                // A filtered selection always shows the entity and forces article mode, then
                // refreshes the segment control to match.
                TocSize.FILTERED -> {
                    showEntity(entity.entityIndex)
                    readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
                    readerMenu.setSegmentControl()
                }
                else -> {
                }
            }
            readerInterface.returnToRead()
        }
    }

    /**
     * Tab 3 is clickable only for a positive count, so the initial -1 and 0 both disable it; the
     * title helper gets the count only outside article mode.
     */
    internal var numberOfEntity = -1
        set(value) {
            findViewById<TabLayout>(R.id.segmentControl).getTabAt(3)
                ?.view?.isClickable = value > 0

            if (readerViewModel.readerModel.readingMode.value == ModeType.ARTICLE)
                setArticleSegmentTitle()
            else
                setArticleSegmentTitle(value)

            field = value
        }

    /**
     * Each fragment is removed only if the manager still holds it, and commitNow makes the removal
     * finish before returning, so a later addFragment sees it gone; the fragment references are
     * kept for restoreFragments.
     */
    private fun clearFragments() {

        pdfFragment?.takeIf { supportFragmentManager.fragments.contains(it) }
            ?.run {
                supportFragmentManager.popBackStackImmediate()
                supportFragmentManager.beginTransaction()
                    .remove(this)
                    .commitNow()
            }

        articleFragment?.takeIf { supportFragmentManager.fragments.contains(it) }
            ?.run {
                // Detaches this activity from the article's entity index before the fragment goes,
                // so rxeObserver no longer fires for it.
                model?.currentEntityIndex()?.removeObservers(this@ReaderActivity)
                supportFragmentManager.popBackStackImmediate()
                supportFragmentManager.beginTransaction()
                    .remove(this)
                    .commitNow()
            }

    }

    /**
     * Re-adds both kept fragments, PDF first; addFragment adds them hidden, so neither shows until
     * changeMode reveals one.
     */
    private fun restoreFragments() {
        pdfFragment?.let {
            addFragment(it)
        }
        articleFragment?.let {
            addFragment(it)
        }
    }

    /**
     * Registered on the Application, so it sees every activity the app creates; it hands the
     * reader model to a SplitViewActivity and ties the TocActivity's goto LiveData to tocObserver
     * for as long as that activity lives.
     */
    private var lifeListener: ReaderActivityCycleLifeListener? = object : ReaderActivityCycleLifeListener() {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            (activity as? SplitViewActivity)?.readerModel = readerViewModel.readerModel
            (activity as? TocActivity)?.let { tocActivity ->
                tocActivity.tocViewModel.goto().observe(this@ReaderActivity, tocObserver)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            (activity as? TocActivity)?.let { tocActivity ->
                tocActivity.tocViewModel.goto().removeObservers(this@ReaderActivity)
            }
        }
    }

    /**
     * A fragment already in the manager is skipped to avoid a duplicate add; otherwise it goes
     * into the container hidden and kept out of the back stack, and commit() applies it
     * asynchronously.
     */
    internal fun addFragment(frag: Fragment) {
        if (supportFragmentManager.fragments.contains(frag)) {
            return
        }
        supportFragmentManager.beginTransaction()
            .add(R.id.container, frag)
            .disallowAddToBackStack()
            .hide(frag)
            .commit()
    }

    /**
     * The fragment removal and finish run on the UI thread, so this can be called from any thread;
     * the exit slides down.
     */
    internal fun closeActivity() {
        Logger.closeReader()
        runOnUiThread {
            clearFragments()
            finishAfterTransition()
            overridePendingTransition(R.anim.pdfreader_no_animation, R.anim.pdfreader_slide_out_down)
        }
    }

    /**
     * Touches inside the top bar, the bottom bar or the view tagged remoteView are dispatched
     * normally without the gesture detector; every other touch is first fed to the menu's gesture
     * detector. A null event skips both.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        val remoteView = findViewById<ConstraintLayout>(R.id.rootView).findViewWithTag<View>("remoteView")
        val topView = findViewById<ConstraintLayout>(R.id.top_container)
        val bottomView = findViewById<ConstraintLayout>(R.id.bottom_container)
        event?.let {
            val outRect = Rect()

            topView.getGlobalVisibleRect(outRect)
            if (outRect.contains(event.x.toInt(), event.y.toInt()))
                return super.dispatchTouchEvent(event)

            bottomView.getGlobalVisibleRect(outRect)
            if (outRect.contains(event.x.toInt(), event.y.toInt()))
                return super.dispatchTouchEvent(event)

            remoteView?.getGlobalVisibleRect(outRect)
            if (outRect.contains(event.x.toInt(), event.y.toInt()))
                return super.dispatchTouchEvent(event)
        }

        readerMenu.gestureDetectorCompat?.let {
            event?.let(it::onTouchEvent)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The reader always starts in PDF mode; article mode follows only when the condition below
        // holds.
        readerViewModel.readerModel.readingMode.value = ModeType.PDF
        // Switch to article mode right away when the delegate asks for it and the RXE has entities
        if (
                readerDelegate?.get()?.openReaderWithRxe() == true
                && readerViewModel.xmlProvider?.allentities?.isNotEmpty() == true
        ) {
            runBlocking {
                delay(200)
                readerViewModel.readerModel.readingMode.value = ModeType.ARTICLE
            }
        }
        // After the mode is set, the view is refreshed, bonuses are opened and the delegate is
        // asked to update the reading state.
        updateView()
        openBonuses()
        readerInterface.needUpdateState()
    }

    override fun onBackPressed() {
        // Closing clears the fragments and finishes before the default back handling runs.
        closeActivity()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Application).registerActivityLifecycleCallbacks(lifeListener)
        // Passing null means no saved fragment state is restored, so the fragments built below are
        // the only ones the activity uses.
        super.onCreate(null)

        setContentView(R.layout.pdfreader_activity_reader)

        readerViewModel = ReaderViewModel(readerDelegate?.get()?.fileUrl() ?: Uri.EMPTY)
        fragpdf = PDFFragment(readerViewModel)
        // The article fragment needs the view model's XML provider, which the !! requires to be
        // non-null at this point.
        fragarticle = ArticleXmlFragment(
            RxeViewModel(
                readerViewModel.xmlProvider!!,
                readerDelegate?.get()?.themeRxe() ?: Uri.EMPTY
            )
        )
        sharedIsEnabled = false

        // Test if reader is ready
        if (!isReaderReady()) {
            finish()
            return
        }
        window?.let { window ->
            val screenBrightness = currentScreenBrightness()
            val brightnessColor = BrightnessLookup.lookup(screenBrightness, true)
            window.changeScreenBrightness(brightnessColor.toFloat() / 100)
        }
        val intent = Intent(this, LoadingReaderActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The loading screen is launched with request code 9999, which routes it through the
        // override below that reattaches the fragments.
        startActivityForResult(intent, 9999)
        overridePendingTransition(
            R.anim.pdfreader_slide_in_up,
            R.anim.pdfreader_no_animation,
        )
        // The bookmark handler comes from the delegate and stays null when there is none.
        readerViewModel.handleBookmarkUri =
                readerDelegate?.get()?.handleBookmarkUrl()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(menuId, menu)
        // The bookmark item is configured on each inflation, because invalidateOptionsMenu
        // rebuilds the menu from menuId.
        setMyBookMarkMenuItem(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // View
        pdfFragment?.onDetach()
        pdfFragment?.onDestroyView()
        articleFragment?.onDetach()
        articleFragment?.onDestroyView()

        // View model
        readerBonusDelegate?.clear()
        // Teardown removes view model observers before readerViewModel.destroy, and unregisters
        // the lifecycle listener before lifeListener is nulled, since unregistering needs the same
        // instance.
        setClosureTimeInterval(null)
        (readerPdfAnalytics.get() as? PDFAnalytics)?.dettachAnalytics()
        readerPdfAnalytics.clear()
        readerViewModel.readerModel.pageChangedIndex().removeObservers(this)
        readerViewModel.readerModel.readingMode.removeObservers(this)
        readerViewModel.destroy()

        findViewById<ConstraintLayout>(R.id.rootView).setOnApplyWindowInsetsListener(null)
        cleanBonusClosure()
        (applicationContext as Application).unregisterActivityLifecycleCallbacks(lifeListener)
        state = null
        readerMenu.destroyMenu()
        title = null
        setSupportActionBar(null)
        intent = null
        lifeListener = null
        weakContext.clear()
        couroutineJob = null
        state = null
        newstate = null


        onDetachedFromWindow()

        // exitReader is called before the reference is cleared, because get() returns null
        // afterwards.
        readerDelegate?.get()?.exitReader()
        readerDelegate?.clear()
        // These assignments go through the setters; readerPdfAnalytics was cleared above, so no
        // analytics are attached again.
        fragpdf = null
        fragarticle = null
        super.onDestroy()
        Runtime.getRuntime().gc()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any pending coroutine job is cancelled before the selected action runs.
        couroutineJob?.cancel()
        when (item.itemId) {
            android.R.id.home -> closeActivity()
            R.id.help -> {
                readerInterface.returnToRead()
                val intent = Intent(this, HelpActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.pdfreader_slide_in_up, R.anim.pdfreader_no_animation)
            }
            R.id.about -> aboutAlertDialog()
            R.id.bonus -> {
                openBonuses()
                invalidateOptionsMenu()
            }
            R.id.option -> pdfFragment?.openSettings()
            R.id.mybookmark -> openSplitView(SplitViewType.BOOKMARK)
            else ->
                if(articleFragment != null && ModeType.PDF != readerViewModel.readerModel.readingMode.value) {
                    articleFragment!!.onOptionsItemSelected(item)
                } else {
                    pdfFragment?.onOptionsItemSelected(item)
                }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        // invalidateOptionsMenu after opening bonuses re-runs this, so the bonus item tracks
        // displayBonus.
        menu.findItem(R.id.bonus).isVisible = displayBonus
        return super.onPreparePanel(featureId, view, menu)
    }

    override fun onResume() {
        super.onResume()
        // The fragments are hidden, not removed, so they are resumed explicitly here.
        pdfFragment?.onResume()
        articleFragment?.onResume()
        readerMenu.restoreStatusBarStyle()
        refreshBookmarkButton()
        updateView()
    }

    @Suppress("DEPRECATION")
    override fun onStart() {
        super.onStart()
        // The toolbar becomes the action bar with its title hidden and a down arrow tinted with
        // the accent color as the home indicator; the document title goes in a separate TextView.
        val toolbarTitle: TextView = findViewById(R.id.toolbar_title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.let {
            val arrowDrawable = resources.getDrawable(R.drawable.pdfreader_lecteur_arrow_down, theme).apply {
                colorFilter = PorterDuffColorFilter(colorFromResource(resources, R.color.pdfreader_colorAccent), PorterDuff.Mode.SRC_ATOP)
            }
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(arrowDrawable)
        }
        toolbarTitle.text = readerDelegate?.get()?.documentTitle()
        // The URL handler asks the delegate and logs a WEB_LINK analytics event unless the answer
        // is NOTHING, so a missing delegate, whose answer is null, is logged too; it returns true
        // only when the answer is APP.
        readerViewModel.handleUrlAnnotation = { url ->
            val action = readerDelegate?.get()?.handleUrl(url.first)
            if (action != HandleWith.NOTHING)
                readerPdfAnalytics.get()?.let { pdfAnalytics ->
                    val extra = Bundle()
                    extra.putString("url", url.first)
                    pdfAnalytics.onEvent("WEB_LINK", extra)
                }
            action == HandleWith.APP

        }
        // Removing first keeps repeated onStart calls from adding the mode observer twice; onStop
        // removes it again.
        readerViewModel.readerModel.readingMode.removeObservers(this)
        readerViewModel.readerModel.readingMode.observe(this, readingModeObserver)
    }

    override fun onStop() {
        super.onStop()
        pdfFragment?.onStop()
        articleFragment?.onStop()
        // Text to speech is switched off and mode changes stop being observed while stopped;
        // onStart re-attaches the observer.
        accessiblityViewModel.onActiveTTS(false)
        readerViewModel.readerModel.readingMode.removeObservers(this)
    }

    internal fun setObserverForPDF() {
        // PDF mode stops following the article entity index and listens to page changes instead;
        // removal comes before observe, so the observer is never registered twice.
        articleFragment?.model?.let {
            val liveData =
                articleFragment?.model?.currentEntityIndex()
            liveData?.removeObservers(this)
        }

        readerViewModel.readerModel.pageChangedIndex().removeObservers(this)
        readerViewModel.readerModel.pageChangedIndex().observe(this, observer)
    }

    internal fun setObserverForXML() {
        // Article mode drops the page listener and any existing entity index observers before
        // attaching rxeObserver, so exactly one entity observer remains.
        readerViewModel.readerModel.pageChangedIndex().removeObservers(this)
        articleFragment?.model?.let {
            val liveData =
                articleFragment?.model?.currentEntityIndex()
            liveData?.removeObservers(this)
        }
        articleFragment?.model?.let {
            val xmlLiveData =
                articleFragment?.model?.currentEntityIndex()
            xmlLiveData?.observe(this, rxeObserver)
        }
    }

    @Suppress("DEPRECATION")
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
        // Request code 9999 rebuilds the fragments: they are removed, the article gets the
        // JavaScript delegate, both are re-added hidden and the bars are hidden; the help pop-up
        // shows while READER_FIRST_OPEN is true or absent.
        if (requestCode == 9999) {
            clearFragments()
            articleFragment?.let { articleFragment ->
                articleFragment.jsDelegate = articleJsInterface
            }
            restoreFragments()
            readerMenu.barMenuVisibility = false

            val firstOpen = readerInterface.prefs().getBoolean("READER_FIRST_OPEN", true)
            if (firstOpen)
                popUpHelp()
        }
    }

    /**
     * Returns an empty set when there is no PDF fragment or it reports no current page.
     */
    internal fun visiblePdfPages() = pdfFragment?.currentPage()?.toSet() ?: setOf<Int>()

    // Check if reader is ready (file, delegate ...)
    private fun isReaderReady(): Boolean {
        if (readerDelegate == null) {
            Logger.log(Log.WARN, "Reader Delegate is null")
            return false
        }
        // When the loaded document is backed by DlyPdfDataProvider, readiness is whether its data
        // is open; every other path logs the warning and returns true.
        if (readerDelegate?.get()?.fileUrl() != null) {
            readerViewModel.readerModel.document?.let {
                (it.documentSource.dataProvider as? DlyPdfDataProvider)?.let { provider ->
                    return provider.dlyData.isOpen
                }
            }
        }
        Logger.log(Log.WARN, "Reader file uri is null")
        return true
    }

    private fun showEntity(c: Int) {
        runBlocking {
            delay(400)
            // The article moves to entity c; if that entity has pages, the PDF view goes to the
            // first one and it is recorded as the current page, and entities without pages leave
            // the PDF untouched.
            articleFragment?.setEntityIndex(c)
            articleFragment?.model?.entityAt(c)?.takeIf { it.pageIndex.isNotEmpty() }?.let { entity ->
                pdfFragment?.setPageIndex(entity.pageIndex.first(), false)
                readerViewModel.currentPageIndex = entity.pageIndex.first()
            }
        }
    }

    private fun syncIndex(i: Int) {
        // A page index from the PDF side is pushed to both fragments so the article follows it.
        pdfFragment?.setPageIndex(i, false)
        articleFragment?.setPdfIndex(i)
    }

    private fun changeMode(readingMode: ModeType) {
        accessiblityViewModel.updateMode(readingMode)

        // A single transaction hides one fragment and shows the other, and
        // commitNowAllowingStateLoss applies it at once even after state has been saved.
        var transaction: FragmentTransaction =
            supportFragmentManager
                .beginTransaction()
        when (readingMode) {
            ModeType.ARTICLE -> {
                menuId = R.menu.pdfreader_article_menu
                pdfFragment?.let { transaction = transaction.hide(it)}
                articleFragment?.let{ transaction = transaction.show(it)}
                setObserverForXML()
            }
            else -> {
                menuId = R.menu.pdfreader_pdf_menu
                articleFragment?.let { transaction = transaction.hide(it)}
                pdfFragment?.let { transaction = transaction.show(it)}
                setObserverForPDF()
            }
        }
        transaction.commitNowAllowingStateLoss()

        // Count the entities that lie on one of the currently visible pages
        readerViewModel.readerModel.hasXML.takeIf { it }?.let {
            // This uses the stored state without recomputing it, so a null state gives 0; visible
            // pages are 0-based and entity pages 1-based, so visible page 0 matches an entity
            // listing page 1.
            numberOfEntity = readerViewModel.xmlProvider?.entities
                ?.count { item ->
                    state?.pages?.any { item.page.contains(it.toBase1()) } == true
                } ?: 0
        }

    }

    /**
     * Returns this same instance typed as Activity.
     */
    internal fun activity(): Activity = this

}

/**
 * Converts between 1-based and 0-based page numbers: 5.toBase0() is 4 and 4.toBase1() is 5.
 */
fun Int.toBase0():Int = this-1
fun Int.toBase1():Int = this+1
