// Stand-in for the PSPDFKit SDK (not served): annotation action base, called members only.
package com.pspdfkit.annotations.actions;

/** What a link does, told apart by its type. */
public abstract class Action {
    public abstract ActionType getType();
}
