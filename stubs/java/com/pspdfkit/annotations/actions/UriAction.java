// Stand-in for the PSPDFKit SDK (not served): URI action, called members only.
package com.pspdfkit.annotations.actions;

/** Opens a URI. */
public class UriAction extends Action {
    private final String uri;

    public UriAction(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public ActionType getType() {
        return ActionType.URI;
    }
}
