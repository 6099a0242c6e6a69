/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): an open PDF document. Page count, page sizes,
 * labels, page text (with character boxes) and page bitmaps are handed on to PDFBox.
 */
package com.pspdfkit.document;

import android.graphics.Bitmap;
import android.util.SizeF;

import com.pspdfkit.bookmarks.BookmarkProvider;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

public final class PdfDocument {
    static {
        // Loading this class sets java.awt.headless to true unless it is already set, so PDFBox's
        // AWT rendering works without a display. PSPDFKit's class sets no system property.
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private final DocumentSource documentSource;
    private final PDDocument pdf;
    private final BookmarkProvider bookmarkProvider = new BookmarkProvider();
    private final String uid;
    private String[] labels;

    PdfDocument(DocumentSource documentSource, PDDocument pdf) throws IOException {
        this.documentSource = documentSource;
        this.pdf = pdf;
        this.uid = documentSource.getDataProvider() != null
                ? documentSource.getDataProvider().getUid()
                : md5Hex(Files.readAllBytes(new File(documentSource.getFileUri().getPath()).toPath()));
        PDPageLabels pageLabels = pdf.getDocumentCatalog().getPageLabels();
        if (pageLabels != null) labels = pageLabels.getLabelsByPageIndices();
    }

    public DocumentSource getDocumentSource() { return documentSource; }

    public BookmarkProvider getBookmarkProvider() { return bookmarkProvider; }

    /** The provider's uid, or for a file the MD5 (hex) of its bytes. */
    public String getUid() { return uid; }

    public synchronized int getPageCount() { return pdf.getNumberOfPages(); }

    /**
     * The document's own label of the page, or when it has none and substituteWithPlainLabel is
     * set, the page number ("1" for index 0); else null.
     */
    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        if (labels != null && pageIndex >= 0 && pageIndex < labels.length && labels[pageIndex] != null) {
            return labels[pageIndex];
        }
        return substituteWithPlainLabel ? String.valueOf(pageIndex + 1) : null;
    }

    /** The page size in PDF points, rotation applied. */
    public synchronized SizeF getPageSize(int pageIndex) {
        PDRectangle box = pdf.getPage(pageIndex).getCropBox();
        int rotation = pdf.getPage(pageIndex).getRotation();
        return rotation % 180 == 0 ? new SizeF(box.getWidth(), box.getHeight()) : new SizeF(box.getHeight(), box.getWidth());
    }

    /** The page drawn into a width x height bitmap. */
    public synchronized Bitmap renderPageToBitmap(int pageIndex, int width, int height) {
        try {
            SizeF size = getPageSize(pageIndex);
            float scale = Math.max(width / size.getWidth(), height / size.getHeight());
            BufferedImage page = new PDFRenderer(pdf).renderImage(pageIndex, Math.max(scale, 0.01f));
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(page, 0, 0, width, height, null);
            g.dispose();
            int[] pixels = scaled.getRGB(0, 0, width, height, null, 0, width);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The page's characters with their boxes (PDF points, origin bottom left), for search highlights. */
    public synchronized com.pspdfkit.document.search.PageText getPageGlyphs(int pageIndex) {
        com.pspdfkit.document.search.PageText page = new com.pspdfkit.document.search.PageText();
        float height = pdf.getPage(pageIndex).getCropBox().getHeight();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, java.util.List<org.apache.pdfbox.text.TextPosition> positions) {
                    for (org.apache.pdfbox.text.TextPosition p : positions) {
                        float bottom = height - p.getYDirAdj();
                        page.append(p.getUnicode(), new android.graphics.RectF(p.getXDirAdj(),
                                bottom + p.getHeightDir(), p.getXDirAdj() + p.getWidthDirAdj(), bottom));
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    page.append(" ", new android.graphics.RectF());
                }

                @Override
                protected void writeLineSeparator() {
                    page.append(" ", new android.graphics.RectF());
                }
            };
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            stripper.writeText(pdf, new java.io.StringWriter());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return page;
    }

    /** The page's links that open a URI (for PdfFragment's page clicks); bounds in PDF points. */
    public synchronized java.util.List<com.pspdfkit.annotations.LinkAnnotation> getLinkAnnotations(int pageIndex) {
        java.util.List<com.pspdfkit.annotations.LinkAnnotation> links = new java.util.ArrayList<>();
        try {
            for (PDAnnotation annotation : pdf.getPage(pageIndex).getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) continue;
                PDAction action = ((PDAnnotationLink) annotation).getAction();
                if (!(action instanceof PDActionURI)) continue;
                PDRectangle r = annotation.getRectangle();
                links.add(new com.pspdfkit.annotations.LinkAnnotation(pageIndex,
                        new android.graphics.RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY()),
                        new com.pspdfkit.annotations.actions.UriAction(((PDActionURI) action).getURI())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return links;
    }

    private static String md5Hex(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
