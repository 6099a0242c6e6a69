// Stand-in for ML Kit language identification (not served): entry point, called members only.
package com.google.mlkit.nl.languageid;

/** Gives the language identifier. */
public final class LanguageIdentification {
    private LanguageIdentification() {}

    public static LanguageIdentifier getClient() {
        return new LanguageIdentifier();
    }
}
