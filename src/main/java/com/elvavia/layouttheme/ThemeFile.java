/*
 * Manages one theme zip, either bundled in assets or stored at <filesDir>/<folder>/<name>.zip.
 * init picks the source, copying an asset into a temp file first. It then extracts the zip into
 * <filesDir>/<folder>/unzip and requires theme.json, theme-templates.js and theme-style.css at the
 * top level. After a successful init, getFile opens extracted files. close deletes the extraction
 * and any temp copy. The unzip directory depends only on the folder, so themes sharing a folder
 * overwrite each other's extraction.
 */
package com.elvavia.layouttheme;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ThemeFile {

    private static final String THEME_FOLDER = "theme";
    public static final String GRID_THEME_PREFIX = "rxg-";
    public static final String LAYOUT_THEME_PREFIX = "rxl-";

    public static final String LAYOUT_THEME_FOLDER = THEME_FOLDER+"-layout";
    public static final String GRID_THEME_FOLDER = THEME_FOLDER+"-grid";
    private final String mFolderPath;

    /**
     * ASSETSDIR reads the zip from the APK assets via a temp copy; DATADIR reads the zip already
     * written under the files directory.
     */
    enum Path { ASSETSDIR, DATADIR}

    private File mFile;
    private Path mPath;
    private Context mContext;
    private String mThemeName;

    public ThemeFile(Context context, String themeName, String folderPath, Path path) {
        mContext = context;
        mThemeName = themeName;
        mFolderPath = folderPath;
        mPath = path;
    }

    public boolean init() {
        // Only the asset temp copy is deleted. For DATADIR, mFile is the downloaded archive itself
        // and must stay.
        if (mPath == Path.ASSETSDIR && mFile != null) mFile.delete();
        mFile = null;
        try {
            if (mPath == Path.ASSETSDIR)
                mFile = getFileFromAssetDir();

            else
                mFile = getFileFromDataDir();

            // unzip throws on a missing zip, a bad entry or incomplete content; the catch below
            // then turns the result into false.
            unzip();

        } catch (Exception e) {
            e.printStackTrace();
            mFile = null;
        }
        // For example, a DATADIR theme never downloaded makes unzip throw FileNotFoundException,
        // which leaves mFile null and returns false.
        return mFile != null ? mFile.exists() : false;
    }


    private boolean checkContentFiles() {
        File themeDirectory = getOutPutDirectory();
        if (themeDirectory.exists()) {
            List<String> files = Arrays.asList(themeDirectory.list());
            // Only the top level of the output directory is searched, so a zip holding these files
            // inside a subfolder fails the check.
            if (files.contains("theme.json") && files.contains("theme-templates.js") && files.contains("theme-style.css"))
                return true;
        }
        return false;
    }

    /**
     * Returns null when the file is absent, so callers must check for null and close the stream
     * they receive.
     */
    public InputStream getFile(final String filename) {
        InputStream is = null;
        try {
            is = new FileInputStream(getOutPutDirectory().getAbsolutePath() + "/"+ filename);
        } catch (FileNotFoundException fe) {
            Log.e(this.getClass().getName(), "getFile()", fe);
        }
        return is;
    }


    private File getOutPutDirectory() {
        // For example, files dir "/data/files" and folder "theme-grid" give
        // "/data/files/theme-grid/unzip".
        return new File(mContext.getFilesDir().getAbsolutePath() + "/" + mFolderPath + "/unzip");
    }

    File getZipDirectory() {
        return new File(mContext.getFilesDir().getAbsolutePath() + "/" + mFolderPath);
    }
    /**
     * Clear all extracted theme data
     *
     * @throws FileNotFoundException
     */
    private void deleteThemeDirectory() throws FileNotFoundException {
        File themeDirectory = getOutPutDirectory();
        if (themeDirectory.exists()) {
            // Renaming first frees the "unzip" path at once, so a new extraction there cannot mix
            // with files still being deleted.
            File tempNameFile = new File(themeDirectory.getAbsolutePath() + System.currentTimeMillis());
            boolean isReNamed = themeDirectory.renameTo(tempNameFile);
            if (isReNamed) {
                deleteThemeSubFiles(tempNameFile);
                tempNameFile.delete();
            }
            themeDirectory.deleteOnExit();
        }
    }

    /**
     * Children are removed before their parent, because File.delete fails on a directory that is
     * not empty.
     */
    private void deleteThemeSubFiles(File themeDirectory) throws FileNotFoundException {
        if (themeDirectory.isDirectory())
            for (File file : themeDirectory.listFiles()) {
                deleteThemeSubFiles(file);
                file.delete();
            }
    }

    private File getFileFromDataDir() throws Exception {
        // The zip may not exist yet; unzip performs that check.
        if (mContext != null)
            return new File(getZipDirectory() + "/" + mThemeName+".zip");
        else
            return null;
    }

    private File getFileFromAssetDir() throws Exception {
        File tempFile = null;
        if (mContext != null) {
            // The asset path is "<folder>/<name>.zip", for example "theme-grid/defaulttheme.zip".
            InputStream is = mContext.getAssets().open(mFolderPath + "/" + mThemeName+".zip");
            // Reads until the end, as neither available() nor a single read() need cover the asset.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte chunk[] = new byte[1024];
            int count;
            while ((count = is.read(chunk)) != -1)
                buffer.write(chunk, 0, count);
            is.close();
            // A new temp file is created on every call; the next init() or close() deletes it.
            tempFile = File.createTempFile("temp", ".zip");
            OutputStream fos = new FileOutputStream(tempFile);
            buffer.writeTo(fos);
            fos.close();
        }
        return tempFile;
    }

    /**
     * Get the zip file
     *
     * @return a zip file ready to processed
     */
    public File getZipFile() {
        return mFile;
    }

    /**
     * Extracts the zip file into the output directory and checks its content
     *
     * @throws Exception if the zip is missing, unreadable or incomplete
     */
    private void unzip() throws Exception {

        if (mFile == null || !mFile.exists())
            throw new FileNotFoundException();

        // Files of an earlier extraction are cleared first, so they cannot pass the content check.
        deleteThemeDirectory();
        InputStream is = null;
        ZipInputStream zis = null;
        try {
            is = new FileInputStream(mFile.getAbsoluteFile());
            zis = new ZipInputStream(new BufferedInputStream(is));


            ZipEntry ze;
            // The first failing entry closes both streams and aborts. Files already written remain
            // until the next deleteThemeDirectory.
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    extractFile(zis, ze);
                } catch (Exception e) {
                    is.close();
                    zis.close();
                    throw e;
                }
            }
            is.close();
            zis.close();


        } catch (Exception e) {
            if (is != null) is.close();
            if (zis != null) zis.close();
            throw e;
        }

        // Runs after all entries are written. A zip missing any of the three required files raises
        // this exception even though extraction succeeded.
        if (!checkContentFiles())
            throw new ThemeZipException("INCOMPLETE ZIP FILE");


    }

    /**
     * @param zin
     * @param entry
     * @throws Exception
     */
    private void extractFile(ZipInputStream zin, ZipEntry entry) throws Exception {
        final int BUFFER = 1024;
        byte[] buffer = new byte[BUFFER];
        int count = -1;
        FileOutputStream fos = null;

        try {
                  File themeDirectory = getOutPutDirectory();
                  // The output directory is created lazily, on the first entry extracted.
                  if (!themeDirectory.exists()) { // then let's extract
                      // create a theme directory
                      if (!themeDirectory.mkdirs())
                          Log.e(getClass().getName(), "extractFile make directory failed!");
                  }

                  // getEntryFile rejects entry names that would resolve outside the output
                  // directory before anything is written.
                  File target = getEntryFile(themeDirectory, entry.getName());
                  if (!entry.isDirectory()) {
                      // Parent directories of a nested entry are made here, as its directory entry
                      // may be missing or come later.
                      target.getParentFile().mkdirs();
                      fos = new FileOutputStream(target);
                      while ((count = zin.read(buffer)) != -1) {
                          fos.write(buffer, 0, count);
                      }


                      fos.close();
                  } else {
                      // mkdirs also returns false when the directory already exists, for instance
                      // when an earlier file entry created it as a parent.
                      if (!target.mkdirs())
                          Log.e(getClass().getName(), "unzip mkdirs failed !");
                  }

        } catch (Exception e) {
            if (fos != null) fos.close();
            throw e;
        }
    }

    private File getEntryFile(File directory, String entryName) throws Exception {
        File file = new File(directory.getAbsolutePath() + "/" + entryName);
        // Canonical paths resolve ".." and links. With base "/f/unzip": "css/a.css" gives
        // "/f/unzip/css/a.css" and is accepted, while "../x" gives "/f/x" and is rejected.
        String base = directory.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator suffix also rejects siblings that only share the prefix, such as
        // "/f/unzipX/a".
        if (!target.equals(base) && !target.startsWith(base + File.separator))
            throw new ThemeZipException("INVALID ZIP ENTRY");
        return file;
    }

    /**
     * To be called when we don't need this anymore
     */
    public void close() {
        try {
            deleteThemeDirectory();
        } catch (FileNotFoundException e) {
            Log.e(getClass().getName(), "close()", e);
        }
        // Only the asset temp copy is deleted; a downloaded DATADIR zip is kept for the next run.
        if (mPath == Path.ASSETSDIR && mFile != null) mFile.delete();
        // After this, getContext and getThemeName return null, so the object should not be reused.
        mContext = null;
        mFile = null;
        mThemeName = null;
        mPath = null;

    }

    public String getThemeName() {
        return mThemeName;
    }


    public Context getContext() {
        return mContext;
    }


    class ThemeZipException extends Exception {

        public ThemeZipException(String message) {
            super(message);
        }
    }
}
