/*
 * Gives grid themes a handler that passes fetch false, so it reads only a zip already under the
 * data folder and never downloads. It also offers a bundled default theme read from assets. The
 * default's folder and name are static and shared, so a setDefaultTheme call affects every later
 * getDefaultThemeFile call.
 */
package com.elvavia.layouttheme;

import android.content.Context;

public class GridThemeHandler extends ThemeHandler {

    private static String sDefaultThemeFolderPath = ThemeFile.GRID_THEME_FOLDER;
    private static String sDefaultThemeFileName = "defaulttheme";

    public static ThemeFile getDefaultThemeFile(Context context) {
        ThemeFile defaultThemeFile = new ThemeFile(context, sDefaultThemeFileName, sDefaultThemeFolderPath, ThemeFile.Path.ASSETSDIR);
        // init copies the asset zip to a temp file, extracts it and checks its contents. It
        // returns false when any step fails.
        if (defaultThemeFile.init())
            return defaultThemeFile;

        // The runtime exception is unchecked, so a missing or incomplete default asset surfaces at
        // the caller, not as a false return.
        throw new RuntimeException("Default theme file could not be loaded : did you try to change the default theme");
    }
    /**
     *
     *           SetDefault Theme
     *
     * @param folderPath default theme folder path
     * @param fileName default theme file name
     */
    public static void setDefaultTheme(String folderPath, String fileName) {
        sDefaultThemeFileName = fileName;
        sDefaultThemeFolderPath = folderPath;
    }


    public GridThemeHandler(Context context, String themeName) {
        super(context, themeName, false);
    }

    @Override
    protected String getThemeFolderName() {
        // Instances always use "theme-grid", whatever setDefaultTheme has set for the default
        // file.
        return ThemeFile.GRID_THEME_FOLDER;
    }

}
