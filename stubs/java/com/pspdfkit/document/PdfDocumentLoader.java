/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): opens a PDF from a file Uri or from a
 * DocumentSource; the PDF itself is read by PDFBox.
 */
package com.pspdfkit.document;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public final class PdfDocumentLoader {
    private static final int BLOCK = 1 << 20;

    private PdfDocumentLoader() {}

    /**
     * Only a file path is read here and the context is ignored; PSPDFKit also opens content URIs.
     */
    public static PdfDocument openDocument(Context context, Uri fileUri) throws IOException {
        if (fileUri == null || fileUri.getPath() == null) throw new IOException("No document path: " + fileUri);
        return new PdfDocument(new DocumentSource(fileUri), Loader.loadPDF(new File(fileUri.getPath())));
    }

    /** A provider's PDF is read through read(offset, length) blocks, then opened with the password. */
    public static PdfDocument openDocument(Context context, DocumentSource source) throws IOException {
        if (source.getDataProvider() == null) return openDocument(context, source.getFileUri());
        long size = source.getDataProvider().getSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(0, size));
        for (long offset = 0; offset < size; ) {
            byte[] block = source.getDataProvider().read(offset, Math.min(BLOCK, size - offset));
            if (block == null || block.length == 0) throw new IOException("Data provider read failed at " + offset);
            out.write(block);
            offset += block.length;
        }
        String password = source.getPassword() == null ? "" : source.getPassword();
        PDDocument pdf = Loader.loadPDF(out.toByteArray(), password);
        return new PdfDocument(source, pdf);
    }
}
