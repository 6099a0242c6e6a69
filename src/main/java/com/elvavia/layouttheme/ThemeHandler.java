/*
 * Keeps one theme zip and an AVAILABLE/NOTAVAILABLE status for it. The constructor loads the zip
 * already in the data folder and may then ask ThemeFileDownloader for a newer copy. On a
 * successful response, the callback writes the body to the same path the ThemeFile reads and
 * stores the Last-Modified header for the next conditional request. It then runs init again and
 * updates the status. Subclasses choose the folder through getThemeFolderName.
 */
package com.elvavia.layouttheme;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ThemeHandler {


    public enum Status { NOTAVAILABLE, AVAILABLE }

    private ThemeFile mThemeFile;
    private volatile Status mStatus;

    public ThemeHandler(Context context, String themeFileName, boolean fetch) {
        checkFile(context, themeFileName, ThemeFile.Path.DATADIR);
        // okHttpCallback is a field initializer, and Java runs those before the constructor body,
        // so it is non-null here.
        if (fetch)
            ThemeFileDownloader.getInstance().downloaderForTheme( this, okHttpCallback);
    }


    private void checkFile(Context context, String themeFileName, ThemeFile.Path path) {

        // getThemeFolderName is called during the base constructor, before subclass fields are
        // set, so overrides must not depend on them.
        mThemeFile = new ThemeFile(context, themeFileName, getThemeFolderName(), path);
        if (mThemeFile.init())
            mStatus = Status.AVAILABLE;
        else
            mStatus = Status.NOTAVAILABLE;
    }

    public ThemeFile getThemeFile() {
        return mThemeFile;
    }

    public Status getStatus() {
        return mStatus;
    }

    protected abstract String getThemeFolderName();



    Callback okHttpCallback = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(getClass().getName(), "onFailure", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Failures and 304 Not Modified both fall to the else branch, which leaves the
                // existing zip and status untouched.
                if (response.isSuccessful() && response.code() != 304) {
                    try {

                        URI file = new URI(getThemeFile().getZipDirectory().getAbsolutePath() + "/" + getThemeFile().getThemeName()+".zip");
                        // The date is saved only once the file is written, so a failed write is
                        // downloaded again.
                        ThemeFileDownloader.getInstance().writeFile(response.body().byteStream(), file);
                        // If the server omits Last-Modified, null is stored, and the next request
                        // goes out without If-Modified-Since.
                        ThemeFileDownloader.getInstance().saveLastModificationDate(mThemeFile, response.header("Last-Modified"));
	                    // The written zip is unzipped and checked before it counts as AVAILABLE; set
	                    // from OkHttp's callback thread, hence volatile.
	                    mStatus = mThemeFile.init() ? Status.AVAILABLE : Status.NOTAVAILABLE;
                    } catch (URISyntaxException e) {
                        Log.e(getClass().getName(), "onResponse : ", e);
                    } finally {
                        // Closing the response releases the connection whether writing or
                        // extraction succeeded or failed.
                        response.close();
                    }


                } else {
                    Log.i(getClass().getName(), "Response code " + response);
                    response.close();
                }
            }
        };

}
