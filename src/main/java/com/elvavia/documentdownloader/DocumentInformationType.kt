/*
 * Kinds of document that a DocumentInformation can describe.
 */
package com.elvavia.documentdownloader

enum class DocumentInformationType {
    PhenixIssue,
    LogisticienDocument,
    LogisticienDlyDocument
}
