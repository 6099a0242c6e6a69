/*
 * Layout-theme handler: reads its zip from "theme-layout" and, with fetch true, also starts a
 * remote download.
 */
package com.elvavia.layouttheme;

import android.content.Context;

public class LayoutThemeHandler extends ThemeHandler{

    public LayoutThemeHandler(Context context, String themeName) {
        super(context, themeName, true);
    }

    @Override
    protected String getThemeFolderName() {
        return ThemeFile.LAYOUT_THEME_FOLDER;
    }




}
