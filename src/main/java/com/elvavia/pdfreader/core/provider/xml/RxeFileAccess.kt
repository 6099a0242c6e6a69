/*
 * Answers web view requests for local HTML assets and theme files by building a WebViewAssetLoader
 * on each call and asking it for an appassets URL. Theme requests go through
 * responseDataForThemeApi. It drops the entry-point component and reads an optional command. When
 * the theme Uri is empty or its path is missing, it falls back to the bundled rxe-base-stable
 * theme, and themeFromUri then chooses between app assets and internal storage. Both methods that
 * take request-component lists change those lists in place.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import com.elvavia.adeliverycore.JNICore
import java.io.File

class RxeFileAccess {

    companion object {

        private fun dataFromStorage(uri: Uri, fileString: String): WebResourceResponse? {
            val context: Context = JNICore.getGlobalContext() as Context

            val themeId = uri.lastPathSegment
            val folderName = File(uri.path)
            val assetLoader: WebViewAssetLoader = WebViewAssetLoader.Builder()
                .addPathHandler(
                    "/public/",
                    WebViewAssetLoader.InternalStoragePathHandler(
                        context,
                        folderName.parentFile
                    )
                )
                .build()

            return assetLoader.shouldInterceptRequest(Uri.parse("https://appassets.androidplatform.net/public/$themeId/$fileString"))
        }

        private fun themeFromStorage(uri: Uri, apiCommand: String?): WebResourceResponse? {
            // No command means theme.json, and an unknown command gets a response with no MIME
            // type and no data.
            return when (apiCommand) {
                null -> dataFromStorage(uri, "theme.json")
                "template" -> dataFromStorage(uri, "theme-templates.js")
                "style.css" -> dataFromStorage(uri, "theme-style.css")
                else -> WebResourceResponse(null, Charsets.UTF_8.name(), null)
            }
        }

        private fun themeFromAssets(uri: Uri, apiCommand: String?): WebResourceResponse? {
            return when (apiCommand) {
                // For the default theme Uri the last path segment is rxe-base-stable, so a null
                // command asks for rxe-base-stable/theme.json in assets.
                null -> dataFromAsset("${uri.lastPathSegment}/theme.json")
                "template" -> dataFromAsset("${uri.lastPathSegment}/theme-templates.js")
                "style.css" -> dataFromAsset("${uri.lastPathSegment}/theme-style.css")
                else -> WebResourceResponse(null, Charsets.UTF_8.name(), null)
            }
        }

        fun dataFromAsset(filepath: String): WebResourceResponse? {
            val context: Context = JNICore.getGlobalContext() as Context

            val assetLoader = WebViewAssetLoader.Builder()
                .addPathHandler(
                    "/assets/",
                    WebViewAssetLoader.AssetsPathHandler(context)
                )
                .build()

            return assetLoader.shouldInterceptRequest(Uri.parse("https://appassets.androidplatform.net/assets/$filepath"))
        }

        fun responseDataForLocalHtml(jsRequestComponents: MutableList<String>): WebResourceResponse? {
            // removeFirst throws on an empty list. With [local, web, index.html], the asset path
            // becomes web/index.html.
            jsRequestComponents.removeFirst()
            val filepath = jsRequestComponents.joinToString("/")
            return dataFromAsset(filepath)
        }

        fun responseDataForThemeApi(
            apiRequestComponents: MutableList<String>,
            themeUri: Uri
        ): WebResourceResponse? {
            // Remove api entry point - theme data information
            apiRequestComponents.removeAt(0)

            // Find request command
            val apiCommand = if (apiRequestComponents.size > 0) apiRequestComponents.first() else null

            return if (themeUri == Uri.EMPTY || !File(themeUri.path).exists()) {
                // Fallback to default theme
                val defaultTheme = Uri.parse("file://android_assets/rxe-base-stable")
                themeFromUri(defaultTheme, apiCommand)
            } else {
                themeFromUri(themeUri, apiCommand)
            }
        }

        internal fun themeFromUri(uri: Uri, apiCommand: String?): WebResourceResponse? {
            val baseURLString = uri.normalizeScheme().toString()
            // The default theme Uri has android_assets as its authority, so it is served from
            // assets, and any other Uri is read from storage.
            return if (baseURLString.contains("android_assets/")) {
                themeFromAssets(uri, apiCommand)
            } else {
                themeFromStorage(uri, apiCommand)
            }
        }
    }
}
