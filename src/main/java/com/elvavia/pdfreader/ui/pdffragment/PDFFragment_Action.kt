/*
 * Extracts the target URI from a link annotation whose action is a URI action; any other
 * annotation or action yields null.
 */
package com.elvavia.pdfreader.ui.pdffragment

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.ActionType
import com.pspdfkit.annotations.actions.UriAction

fun getLink(annotation: Annotation): String? {

    if (annotation is LinkAnnotation) {
        val action = annotation.action
        if (action != null && action.type == ActionType.URI) {
            return (action as UriAction).uri
        }
    }

    return null
}
