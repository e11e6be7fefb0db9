package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.IOException;

/**
 * Stand-in for ML Kit's language identification (its on-device model can't be had here): hands on
 * to optimaize's language-detector with its built-in language profiles, and answers the language
 * that it detects with confidence, else undetermined ("und").
 */
public class LanguageIdentification {
    private static LanguageDetector detector;

    public static LanguageIdentifier getClient() {
        return text -> {
            try {
                Optional<LdLocale> language = detector()
                        .detect(CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
                return Tasks.forResult(language.isPresent() ? language.get().getLanguage()
                        : LanguageIdentifier.UNDETERMINED_LANGUAGE_TAG);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        };
    }

    private static synchronized LanguageDetector detector() throws IOException {
        if (detector == null) {
            detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
                    .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
        }
        return detector;
    }
}
