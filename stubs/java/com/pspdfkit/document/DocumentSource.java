/*
 * Stand-in for PSPDFKit (PDF SDK, not served here): where a document comes from, a file Uri or a
 * DataProvider (with the document's password, if any).
 */
package com.pspdfkit.document;

import android.net.Uri;

import com.pspdfkit.document.providers.DataProvider;

public final class DocumentSource {
    private final Uri fileUri;
    private final DataProvider dataProvider;
    private final String password;

    public DocumentSource(DataProvider dataProvider, String password) {
        this.fileUri = null;
        this.dataProvider = dataProvider;
        this.password = password;
    }

    public DocumentSource(Uri fileUri) {
        this.fileUri = fileUri;
        this.dataProvider = null;
        this.password = null;
    }

    /** null for a file source. */
    public DataProvider getDataProvider() { return dataProvider; }

    Uri getFileUri() { return fileUri; }

    String getPassword() { return password; }
}
