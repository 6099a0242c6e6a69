/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): the settings a PDF view is shown with, made
 * by its Builder. The stand-in viewer has no editing, copying or text selection at all, so the
 * builder calls that turn those off have nothing to change.
 */
package com.pspdfkit.configuration;

import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;

public final class PdfConfiguration {
    private final PageScrollDirection scrollDirection;
    private final PageLayoutMode layoutMode;
    private final boolean invertColors;
    private final PageScrollMode scrollMode;
    private final PageFitMode fitMode;
    private final boolean firstPageAlwaysSingle;
    private final boolean restoreLastViewedPage;
    private final int pagePadding;

    private PdfConfiguration(Builder b) {
        scrollDirection = b.scrollDirection;
        layoutMode = b.layoutMode;
        invertColors = b.invertColors;
        scrollMode = b.scrollMode;
        fitMode = b.fitMode;
        firstPageAlwaysSingle = b.firstPageAlwaysSingle;
        restoreLastViewedPage = b.restoreLastViewedPage;
        pagePadding = b.pagePadding;
    }

    public PageScrollDirection getScrollDirection() { return scrollDirection; }
    public PageLayoutMode getLayoutMode() { return layoutMode; }
    public boolean isInvertColors() { return invertColors; }
    public PageScrollMode getScrollMode() { return scrollMode; }
    public PageFitMode getFitMode() { return fitMode; }
    public boolean isFirstPageAlwaysSingle() { return firstPageAlwaysSingle; }
    public boolean isRestoreLastViewedPage() { return restoreLastViewedPage; }
    public int getPagePadding() { return pagePadding; }

    public static final class Builder {
        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageLayoutMode layoutMode = PageLayoutMode.AUTO;
        private boolean invertColors;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        private boolean firstPageAlwaysSingle;
        private boolean restoreLastViewedPage;
        private int pagePadding;

        public Builder scrollDirection(PageScrollDirection value) { scrollDirection = value; return this; }
        public Builder layoutMode(PageLayoutMode value) { layoutMode = value; return this; }
        public Builder invertColors(boolean value) { invertColors = value; return this; }
        public Builder scrollMode(PageScrollMode value) { scrollMode = value; return this; }
        public Builder fitMode(PageFitMode value) { fitMode = value; return this; }
        public Builder firstPageAlwaysSingle(boolean value) { firstPageAlwaysSingle = value; return this; }
        public Builder restoreLastViewedPage(boolean value) { restoreLastViewedPage = value; return this; }
        public Builder pagePadding(int value) { pagePadding = value; return this; }

        // Features the stand-in viewer does not have: nothing to turn on or off.
        public Builder disableCopyPaste() { return this; }
        public Builder automaticallyGenerateLinks(boolean value) { return this; }
        public Builder disableAnnotationEditing() { return this; }
        public Builder disableFormEditing() { return this; }
        public Builder disableAnnotationRotation() { return this; }
        public Builder textSelectionEnabled(boolean value) { return this; }
        public Builder autosaveEnabled(boolean value) { return this; }
        public Builder scrollOnEdgeTapEnabled(boolean value) { return this; }

        /**
         * The values passed to the ignored setters above are not kept, so a built configuration
         * carries only the eight fields set here; PSPDFKit's configuration keeps those settings
         * too.
         */
        public PdfConfiguration build() { return new PdfConfiguration(this); }
    }
}
