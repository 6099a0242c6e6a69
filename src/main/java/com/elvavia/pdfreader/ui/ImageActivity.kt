/*
 * Full-screen viewer for one article image passed in the Parcelable "viewModel" extra. The image's
 * Base64 data is embedded as a data URI in generated HTML and loaded into a WebView that zooms by
 * pinch. The legend goes into the text view below, and the close button finishes the activity with
 * a slide-down exit.
 */
package com.elvavia.pdfreader.ui

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elvavia.pdfreader.R
import com.elvavia.pdfreader.core.viewmodel.ImageViewModel

/**
 * Image viewer of article mode: the image of the "viewModel" extra in a zoomable web view, its
 * legend below, and a close button.
 */
class ImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pdfreader_activity_image)
        @Suppress("DEPRECATION")
        val infos = (intent.getParcelableExtra<ImageViewModel>("viewModel"))?.imageInfos
        findViewById<WebView>(R.id.web_image_container).apply {
            settings.builtInZoomControls = true
            // Pinch zoom stays on, while the on-screen zoom buttons are hidden.
            settings.displayZoomControls = false
            // width:100% fits the image to the view's width on a black page with no margin.
            val html = "<html><body style=\"margin:0;background:#000;\">" +
                "<img style=\"width:100%\" src=\"data:image;base64,${infos?.data ?: ""}\"/></body></html>"
            loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
        findViewById<TextView>(R.id.legend).text = infos?.text ?: ""
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener { close() }
    }

    private fun close() {
        finish()
        overridePendingTransition(R.anim.pdfreader_no_animation, R.anim.pdfreader_slide_out_down)
    }
}
