// Stand-in for the PSPDFKit SDK (not served): action types, called members only.
package com.pspdfkit.annotations.actions;

public enum ActionType {
    URI
}
