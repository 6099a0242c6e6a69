/*
 * Shows a table of contents in a WebView. It reads an RxeViewModel from the intent, wraps its toc
 * in a full-size TocViewModel, and inflates the web item layout into the container. A TocView
 * wires that layout to a WebViewClientRxe. Setup happens in onCreate, the page loads in each
 * onStart, and onDestroy clears the bridge. Both the Up button and a link chosen in the page close
 * the screen with a slide-down animation.
 */
package com.elvavia.pdfreader.ui.articlefragment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.ReaderUtils
import com.elvavia.pdfreader.core.TocSize
import com.elvavia.pdfreader.core.viewmodel.RxeViewModel
import com.elvavia.pdfreader.core.viewmodel.TocViewModel
import com.elvavia.pdfreader.ui.BlurBuilder
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import com.elvavia.pdfreader.ui.extension.colorFromResource
import com.elvavia.pdfreader.ui.extension.resizeTopBar
import com.elvavia.pdfreader.ui.extension.setUpWindowInsetsListener

open class TocActivity : AppCompatActivity(), JavascriptActionDelegate {

    /**
     * Set in onCreate, then used by onStart and onDestroy, so it must exist before those run.
     */
    internal lateinit var tocView: TocView

    /**
     * Open so a subclass can supply another layout, which still needs rootView and
     * container_for_webview.
     */
    open var layoutId = R.layout.pdfreader_activity_toc
    internal lateinit var model: RxeViewModel
    internal lateinit var tocViewModel: TocViewModel

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This runs after onCreate, so tocViewModel is already built here.
        findViewById<ConstraintLayout>(R.id.container_for_webview)?.setBackgroundColor(
            tocViewModel.backgroundColor
        )
        BlurBuilder.applyTransitionBlur(this, findViewById<ConstraintLayout>(R.id.rootView), null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws if the intent has no extras or the "model" extra is not an RxeViewModel.
        model = intent.extras!!.get("model") as RxeViewModel
        // A null toc becomes an empty string.
        tocViewModel = TocViewModel(TocSize.FULL, model.getToc() ?: "")
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        val toolbar: Toolbar? = findViewById(R.id.toolBar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            val arrowIcon = resources.getDrawable(
                R.drawable.pdfreader_lecteur_arrow_down,
                theme
            )
            // Tints the down arrow with the accent colour; SRC_ATOP keeps the icon's shape.
            arrowIcon.colorFilter = PorterDuffColorFilter(
                colorFromResource(
                    resources,
                    R.color.pdfreader_colorAccent
                ), PorterDuff.Mode.SRC_ATOP
            )
            setHomeAsUpIndicator(arrowIcon)
        }
        // The top bar is resized each time window insets are dispatched.
        findViewById<ConstraintLayout>(R.id.rootView).setUpWindowInsetsListener {
            insets ->
                resizeTopBar(this, insets)
        }
        val root: ViewGroup? = findViewById(R.id.container_for_webview)

        // With a non-null root, inflate attaches the layout to root and returns root itself, so
        // RxeViewHolder looks up the webview inside the container.
        val view: View = layoutInflater.inflate(R.layout.pdfreader_item_rxe, root)
        // TocView invokes this after a link click. It finishes the screen and then calls
        // setEntityToGo.
        tocView = TocView(tocViewModel) {
            runOnUiThread {
                supportFinishAfterTransition()
                overridePendingTransition(R.anim.pdfreader_no_animation, R.anim.pdfreader_slide_out_down)
                tocViewModel.setEntityToGo()
            }
        }
        // The client gets the reader model and the app preferences.
        tocView.setUpTocView(
                RxeViewHolder(view),
                WebViewClientRxe(model,
                        ReaderUtils.prefs(this.applicationContext)))
    }

    override fun onDestroy() {
        // The JavaScript interface is removed before the views are torn down.
        tocView.clear()
        findViewById<RelativeLayout>(R.id.container)?.removeAllViewsInLayout()
        super.onDestroy()
    }

    /**
     * Both bridge methods only forward to the delegate's default implementations.
     */
    @JavascriptInterface
    override fun onItemClicked(id: String) {
        super.onItemClicked(id)
    }

    @JavascriptInterface
    override fun onLinkClicked(href: String) {
        super.onLinkClicked(href)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                // The slide-down exit is applied before super supplies the return value.
                supportFinishAfterTransition()
                overridePendingTransition(R.anim.pdfreader_no_animation, R.anim.pdfreader_slide_out_down)
                result = super.onOptionsItemSelected(item)
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the page reloads when the screen returns to the foreground.
        tocView.load()
    }

}
