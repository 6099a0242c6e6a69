/*
 * Shows an article as a horizontal, page-snapping list of web pages and keeps the list position in
 * step with the view model's current entity index, in both directions. onStart creates the web
 * view client once, binds the adapter and layout manager, and observes the index so that changes
 * scroll the list. When scrolling comes to rest, the visible page is written back to the index.
 * Text-to-speech reads the current page, and in continuous mode a finished page advances the
 * index; the observer then scrolls to the next page and onEntityChanged starts reading it.
 * onDestroyView tears down the list, and onDestroy releases the provider and drops the delegates.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.delegate.ArticleAnalyticsDelegate
import com.elvavia.pdfreader.core.delegate.ArticleEvent
import com.elvavia.pdfreader.core.model.reader.AccessibilityModel
import com.elvavia.pdfreader.core.model.xml.Entity
import com.elvavia.pdfreader.core.provider.xml.Text2Speech
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.ui.AccessibilityBottomSheetDialogFragment
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate

class ArticleXmlFragment() : Fragment() {

    /** The model goes in the arguments, so the system can re-create the fragment with it. */
    constructor(model: RxeViewModel) : this() {
        arguments = Bundle().apply { putParcelable("model", model) }
    }

    /**
     * These references are kept across view re-creation and dropped in onDestroy.
     */
    internal var analytics: ArticleAnalyticsDelegate? = null
    internal var webViewClient: ObservableWebViewClient? = null
    internal var tts: Text2Speech? = null
    /**
     * The engine is started or stopped before the field changes. Turning reading off also updates
     * the accessibility sheet's button on the UI thread. Setting true twice does nothing more,
     * because startTTS returns while an engine exists.
     */
    internal var ttsIsActive: Boolean = false
        set(value) {
            if (value) {
                startTTS()
            }
            else {
                stopTTS()
                activity?.runOnUiThread { refreshAccessibilitySheet(value)}
            }
            field = value
        }
    internal var jsDelegate: JavascriptActionDelegate? = null
    /**
     * Read from the arguments on every access, so a fragment made with the no-argument constructor
     * needs "model" in its arguments before any use.
     */
    val model: RxeViewModel get() = requireArguments().getParcelable("model")!!
    /**
     * When true, a finished page moves on to the next one and reading restarts. When false, any
     * entity change turns reading off.
     */
    internal var continuousTTS: Boolean = true

    /**
     * Locks on the fragment. The three settings are applied in order, and each is pushed to the
     * client as RxeAppearance; a font size outside 12..20 is ignored.
     */
    @Synchronized
    fun changeConfiguration(accessibiltyModel: AccessibilityModel) {
        appearanceMode()
        changeFontSize(accessibiltyModel.fontSize)
        activeDysFonts(accessibiltyModel.fontDys)
    }

    /**
     * Delivers nothing unless the client is a WebViewClientRxe.
     */
    fun currentText(callback: ValueCallback<String>) {
        (webViewClient as? WebViewClientRxe)?.getText(model.currentEntityIndex, callback)
    }

    /**
     * Returns the first entity whose id matches, or null when none does.
     */
    fun entity(identifier: String): Entity? {
        return model.provider.entities.filter { it.id == identifier }.run {
            if (isEmpty()) null
            else first()
        }
    }

    fun getDeviceWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    /**
     * Gives 0 when the view or its adapter is absent.
     */
    val pageCount: Int get() {
        return view?.findViewById<PagerRecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.pdfreader_fragment_article, container, false)

    /**
     * Stops reading and drops the observer before releasing the provider that the model's entities
     * come from.
     */
    override fun onDestroy() {
        stopTTS()
        model.currentEntityIndex().removeObservers(this)
        webViewClient = null
        analytics = null
        jsDelegate = null
        model.provider.release()
        onDetach()
        super.onDestroy()
    }

    /**
     * The adapter and layout manager are cleared so that onStart, which checks both for null,
     * binds the list again on a new view.
     */
    override fun onDestroyView() {
        model.currentEntityIndex().removeObservers(this)
        view?.findViewById<PagerRecyclerView>(R.id.recyclerView)?.also { view ->
            (view.adapter as? RxeAdapter)?.run {
                clear()
            }
            view.adapter = null
            pageSnapHelper?.run { attachToRecyclerView(null) }
            pageSnapHelper = null
            view.layoutManager = null
            view.removeAllViewsInLayout()
            view.removeAllViews()
        }
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reading stops whenever the fragment is not visible. Becoming shown then re-runs the
        // entity handling for the current entity.
        if (!isVisible) {
            ttsIsActive = false
        }
        onVisibilityChanged(!hidden)
    }

    override fun onStart() {
        super.onStart()

        // Built only once for each fragment instance, from the stored preferences.
        if (webViewClient == null) {
            webViewClient = activity?.applicationContext?.run {
                val prefs = ReaderUtils.prefs(this)
                WebViewClientRxe(model, prefs)
            }
        }

        view?.findViewById<PagerRecyclerView>(R.id.recyclerView)?.also {
            // A view that already has an adapter is left as it is when the fragment is started
            // again.
            if (it.adapter == null) {
                bindAdapter(it)
                configureRecyclerView(it)
            }
        }

        // The observer is owned by the fragment, not by its view, so it is removed first to stop
        // repeated starts from adding it twice.
        model.currentEntityIndex().removeObservers(this)
        model.currentEntityIndex().observe(this) { scrollToEntity(it) }
    }

    override fun onStop() {
        super.onStop()

        stopTTS()
        ttsIsActive = false
    }

    /**
     * Writes nothing when the observed value is still null or already equals the index, so the
     * observer does not scroll again.
     */
    fun setEntityIndex (index: Int) {
        model.currentEntityIndex().value?.also {
            if (it != index) {
                model.currentEntityIndex = index
            }
        }
    }

    fun setPdfIndex (index: Int) {
        if (model.currentPdfPageIndex != index) {
            model.currentPdfPageIndex = index
        }
    }

    /**
     * Detaches the completion before dropping the engine, so its callback, which advances the
     * entity, is no longer reached through it.
     */
    internal fun stopTTS() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        tts?.stop()
        tts?.completion = null
        tts = null
    }

    internal fun startTTS() {
        // Stops a second engine from starting while one is already reading. The screen stays on
        // until stopTTS runs. The text arrives later: no engine is made once reading is off, or
        // when an earlier request already made one.
        if (tts != null) return
        val mainActivity = activity ?: return
        mainActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        currentText { text ->
            if (ttsIsActive && tts == null) createTextToSpeech(mainActivity, text)
        }
    }

    /**
     * Kept so it can be detached before it is replaced and when the view is destroyed.
     */
    private var pageSnapHelper: PagerSnapHelper? = null
    /**
     * Jumps without animation, then applies the reading and analytics handling for the new entity
     * if the fragment is visible.
     */
    private fun scrollToEntity(index: Int) {
        view?.findViewById<PagerRecyclerView>(R.id.recyclerView)?.scrollToPosition(index)
        onVisibilityChanged(isVisible)

    }

    /**
     * The completion clears tts first so that startTTS can create a new engine. With continuous
     * reading at index 4 and a maximum of 5, the index becomes 5 and the next page is read. At 5
     * reading turns off.
     */
    private fun createTextToSpeech(fragActivity: FragmentActivity, s: CharSequence) {
        tts = Text2Speech(fragActivity.applicationContext, s.toString()) {
            tts = null
            fragActivity.runOnUiThread {
                if (continuousTTS && model.currentEntityIndex < model.maxEntityIndex) {
                    model.currentEntityIndex += 1
                }
                else {
                    ttsIsActive = false
                }
            }
        }
    }

    /**
     * Does nothing when there is no activity or no such sheet is present.
     */
    private fun refreshAccessibilitySheet(isTtsActive: Boolean) {
        val sheet = activity?.supportFragmentManager.run {
            this?.fragments?.find {
                it is AccessibilityBottomSheetDialogFragment
            }
        } ?: return
        (sheet as AccessibilityBottomSheetDialogFragment).refreshBtnTTS(isTtsActive)
    }

    private fun bindAdapter(recyclerView: PagerRecyclerView) {
        recyclerView.adapter = webViewClient?.run {
            // With no client, the adapter is set to null and the background stays unchanged.
            recyclerView.background = if (appearance == "NIGHT") ColorDrawable(Color.BLACK) else ColorDrawable(Color.WHITE)
            RxeAdapter(model, this).also {
                it.jsDelegate = jsDelegate
            }
        }
    }

    private fun configureRecyclerView(recyclerView: PagerRecyclerView) {

        if (recyclerView.layoutManager != null) {
            return
        }

        // Keeps at most 3 recycled views of type 0 and caches 20 off-screen pages.
        recyclerView.setRecycledViewPool(RecyclerView.RecycledViewPool())
        recyclerView.recycledViewPool.setMaxRecycledViews(0, 3)

        recyclerView.layoutManager = null
        recyclerView.setItemViewCacheSize(20)
        recyclerView.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            override fun getExtraLayoutSpace(state: RecyclerView.State?): Int {
                // Lays out neighbouring pages ahead of time, for example 540 extra pixels on a
                // 1080-pixel-wide screen.
                return getDeviceWidth() / 2
            }

            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
            }

            override fun onScrollStateChanged(state: Int) {
                super.onScrollStateChanged(state)

                // With page snapping, a list at rest shows one full page, so the last completely
                // visible item is the current one.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    val pos = findLastCompletelyVisibleItemPosition()
                    model.currentEntityIndex.also {
                        if (it != pos) {
                            model.currentEntityIndex = pos
                        }
                    }
                }
            }
        }

        // SnapHelper.attachToRecyclerView throws if a fling listener is already set, so the
        // listener is cleared before attaching.
        recyclerView.onFlingListener = null
        pageSnapHelper?.run { attachToRecyclerView(null) }
        pageSnapHelper = null
        pageSnapHelper = PagerSnapHelper().also { it.attachToRecyclerView(recyclerView) }
    }

    private fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            val entity = model.entityAt(model.currentEntityIndex)
            if (entity != null) onEntityChanged(entity)
        }
    }

    private fun onEntityChanged(entity: Entity) {
        // In continuous mode the engine is restarted for the new page while reading stays on.
        // Otherwise a page change ends reading.
        if (continuousTTS) {
            stopTTS()
        }
        else {
            ttsIsActive = false
        }
        if (ttsIsActive && continuousTTS) startTTS()
        // Entities with an empty page are not logged.
        if (entity.page.isEmpty()) return
        analytics?.logArticleEvent(ArticleEvent.CHANGE_ENTITY, entity)
    }
}
