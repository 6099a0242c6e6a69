// Stand-in for ML Kit language identification (not served): identifier, called members only. The
// detection is handed on to the optimaize language-detector; "und" when no language reaches the
// confidence threshold.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import java.io.IOException;
import java.util.List;

/** Tells the language of a text as a BCP-47 code, or "und". */
public class LanguageIdentifier {
    static final String UNDETERMINED_LANGUAGE_TAG = "und";
    private static final float CONFIDENCE_THRESHOLD = 0.5f;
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
            List<DetectedLanguage> found = detector().getProbabilities(
                    CommonTextObjectFactories.forDetectingOnLargeText().forText(text));
            if (found.isEmpty() || found.get(0).getProbability() < CONFIDENCE_THRESHOLD) {
                return Tasks.forResult(UNDETERMINED_LANGUAGE_TAG);
            }
            return Tasks.forResult(found.get(0).getLocale().getLanguage());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
