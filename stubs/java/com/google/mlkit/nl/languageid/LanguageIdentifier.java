// Stand-in for ML Kit language identification (not served): identifier, called members only. The
// detection is handed on to the optimaize language-detector; "und" when it is not confident of one
// language.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import java.io.IOException;

/** Tells the language of a text as a BCP-47 code, or "und". */
public class LanguageIdentifier {
    static final String UNDETERMINED_LANGUAGE_TAG = "und";
    private static LanguageDetector detector;

    private static synchronized LanguageDetector detector() throws IOException {
        if (detector == null) {
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn())
                    .build();
        }
        return detector;
    }

    /** A completed Task with the language code; it fails only when the detector cannot load. */
    public Task<String> identifyLanguage(String text) {
        try {
            Optional<LdLocale> found = detector().detect(
                    CommonTextObjectFactories.forDetectingOnLargeText().forText(text));
            // ML Kit completes the Task later, off the caller's thread; here it is already
            // complete when returned.
            return Tasks.forResult(found.isPresent() ? found.get().getLanguage() : UNDETERMINED_LANGUAGE_TAG);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Releases the identifier; the stand-in holds nothing of its own. */
    public void close() {}
}
