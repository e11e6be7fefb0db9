package com.google.mlkit.nl.translate;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Stand-in for ML Kit's TranslateLanguage: the language code of a BCP-47 tag, or null for an
 * undetermined or empty tag.
 */
public class TranslateLanguage {
    @Nullable
    public static String fromLanguageTag(String tag) {
        if (tag == null) {
            return null;
        }
        String language = Locale.forLanguageTag(tag).getLanguage();
        return language.isEmpty() || "und".equals(language) ? null : language;
    }
}
