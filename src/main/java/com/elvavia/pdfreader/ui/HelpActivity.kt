/*
 * Shows a static help page: the HTML of the READER_HELP_HTML string resource in a WebView, under a
 * toolbar titled with READER_HELP. The toolbar's up arrow finishes the activity with a slide-down
 * exit.
 */
package com.elvavia.pdfreader.ui

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.elvavia.pdfreader.R

/**
 * Help screen: the help page in a web view under a toolbar whose up button closes it.
 */
class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pdfreader_activity_help)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolBar))
        supportActionBar?.apply {
            // The built-in title is hidden because the layout's own toolbar_title view shows it.
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.pdfreader_lecteur_arrow_down)
        }
        findViewById<android.widget.TextView>(R.id.toolbar_title).text = getString(R.string.READER_HELP)
        // With a null base URL, relative links or images in the HTML have nothing to resolve
        // against.
        findViewById<WebView>(R.id.webview).loadDataWithBaseURL(
            null, getString(R.string.READER_HELP_HTML), "text/html", "utf-8", null
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            // Called right after finish, so closing uses the slide-down animation instead of the
            // default one.
            overridePendingTransition(R.anim.pdfreader_no_animation, R.anim.pdfreader_slide_out_down)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
