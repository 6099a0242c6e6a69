/*
 * Receives JavaScript callbacks from the reading WebView and routes them to the ReaderActivity
 * held through a weak reference. An item click reports a tap, then opens ImageActivity with an
 * ImageViewModel built from the activity's XML provider and the JSON payload. The tip show, hide
 * and action callbacks wait 200 ms, report a tap to the reader interface and, for show and hide,
 * record a tip touch. The tip action payload is also parsed and forwarded to the reader delegate's
 * onTipClicked. Action and link clicks do nothing, and the activity-bound callbacks do nothing
 * once the activity has been collected.
 */
package com.elvavia.pdfreader.ui.extension

import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import com.elvavia.logger.Logger
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.viewmodel.ImageViewModel
import com.elvavia.pdfreader.ui.ImageActivity
import com.elvavia.pdfreader.ui.ReaderActivity
import com.elvavia.pdfreader.ui.delegate.JavascriptActionDelegate
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

public class ArticleJsImpl(val weakActivity: WeakReference<ReaderActivity>) :
    JavascriptActionDelegate {
    /**
     * Set to true by onTipShow and onTipHide after their tap notification; nothing in this class
     * sets it back to false.
     */
    var tipTouch: Boolean = false
    var jsHighligthIsActive: Boolean = false
    override fun onActionClicked() {
        // comportement par défaut : aucun traitement
    }

    @JavascriptInterface
    override fun onItemClicked(json: String) {
        weakActivity.get()?.let { activity ->
            activity.readerInterface.tapOnAction()
            // Without an XML provider, the tap is still reported but no image screen opens.
            activity.readerViewModel.xmlProvider?.let { provider ->
                val item = ImageViewModel(provider, json)
                val intent = Intent(activity, ImageActivity::class.java)
                intent.putExtra("viewModel", item)
                activity.startActivity(intent)
                activity.overridePendingTransition(
                    R.anim.pdfreader_slide_in_up,
                    R.anim.pdfreader_no_animation
                )
            }
        }
    }

    @JavascriptInterface
    override fun onLinkClicked(href: String) {
        // comportement par défaut : aucun traitement
    }

    @JavascriptInterface
    override fun onTipActionClicked(json: String) {
        //format = { "entityId": entityId, "tip": tip!!.id,}
        val activity = weakActivity.get()
        activity?.let { context ->

            // attente de 200 ms avant de signaler l'action
            runBlocking {
                delay(200)
                context.readerInterface.tapOnAction()
            }

            try {
                // A payload missing entityId or tip makes getString throw; the exception is logged
                // and onTipClicked is skipped, while a null delegate skips the call silently.
                JSONObject(json).let { res ->
                    context.readerDelegate?.get()?.onTipClicked(
                        res.getString(("entityId")),
                        res.getString(("tip"))
                    )
                }
            } catch (e: JSONException) {
                Logger.log(Log.DEBUG, "rxe onTipActionClicked parse error")
            }
        }
    }

    @JavascriptInterface
    override fun onTipHide(json: String) {
        weakActivity.get()?.let { context ->
            // attente de 200 ms avant de signaler l'action
            runBlocking {
                delay(200)
                context.readerInterface.tapOnAction()
            }
            tipTouch = true
        }
    }

    @JavascriptInterface
    override fun onTipShow(json: String) {
        weakActivity.get()?.let { context ->
            // attente de 200 ms avant de signaler l'action
            runBlocking {
                delay(200)
                context.readerInterface.tapOnAction()
            }
            tipTouch = true
        }
    }


}
