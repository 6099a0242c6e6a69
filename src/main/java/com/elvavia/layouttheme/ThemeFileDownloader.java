package com.elvavia.layouttheme;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ThemeFileDownloader
{


    /**
     * Lazy singleton without synchronization, so calls from several threads at once could create
     * more than one instance.
     */
    private static ThemeFileDownloader mInstance;

    private ThemeFileDownloader() {

    }

    public static ThemeFileDownloader getInstance() {
        if (mInstance == null) {
            mInstance = new ThemeFileDownloader();
        }
        return mInstance;
    }

    /**
     * LayoutTheme Downloader
     *
     */
    public void downloaderForTheme(final ThemeHandler th, Callback callback) {


        try {

            // The stored Last-Modified value is sent back as If-Modified-Since so the server can
            // answer 304.
            String lastModDate = getModifiedDate(th.getThemeFile());
            start(new URL(System.getProperty("layouttheme.repositoryUrl", "https://theme-repo.example") + "/api/theme/"+th.getThemeFile().getThemeName()+"/archive?version=stable"), callback, lastModDate);
        } catch (Exception e) {
            Log.e(getClass().getName(), "ThemeFileDownloader", e);
        }
    }


    String getModifiedDate(ThemeFile themeFile) {

        //get the last modification date if any saved.
        return PreferenceManager.getDefaultSharedPreferences(themeFile.getContext()).getString(themeFile.getThemeName(), null);

    }

    /**
     * @param themeFile
     * @param lastModifiedDate
     */
    public void saveLastModificationDate(ThemeFile themeFile, String lastModifiedDate) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(themeFile.getContext()).edit();
        editor.putString(themeFile.getThemeName(), lastModifiedDate);
        editor.apply();
    }

    /**
     * Start downloading an url
     *
     * @param url      url that point to the Resource to be downloaded
     * @param callback to handle the result
     * @throws IOException if a problem occurs
     */
    private void start(URL url, Callback callback, final String lastModifiedDate) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        Request request;
        // A null or empty date gives an unconditional GET.
        if (lastModifiedDate != null && !lastModifiedDate.isEmpty())
            request = new Request.Builder().header("If-Modified-Since", lastModifiedDate).url(url).get().build();
        else
            request = new Request.Builder().url(url).get().build();

        // With a null callback nothing is sent at all.
        if (callback != null) {
            client.newCall(request).enqueue(callback);
        }
    }

    /**
     * Writes the downloaded content to a file
     *
     * @param inputStream input stream where from we should read
     * @param uri         the location of the new file
     * @throws IOException if a problem occurs
     */
    void writeFile(InputStream inputStream, URI uri) throws IOException {

        File file = new File(uri.getPath());



        // createNewFile runs only when the parent had to be created; FileOutputStream creates the
        // file in any case.
        if (!file.getParentFile().exists()) {
            if (file.getParentFile().mkdirs()) {
                file.createNewFile();
            }
        }
        FileOutputStream os = new FileOutputStream(file);
        byte[] buffer = new byte[512 * 1024];
        int length;
        // A read of 0 bytes is written as nothing and the loop continues; only -1 ends it.
        try {
            while ((length = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                os.write(buffer, 0, length);
                os.flush();
            }
        } finally {
            os.close();
        }

    }

    /**
     * Drops the singleton; the next getInstance builds a fresh one.
     */
    public static void clear() {
        mInstance = null;
    }
}
