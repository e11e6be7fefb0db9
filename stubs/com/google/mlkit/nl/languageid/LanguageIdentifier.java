package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for ML Kit's language identifier (on-device models can't be had here).
 */
public interface LanguageIdentifier {
    String UNDETERMINED_LANGUAGE_TAG = "und";

    Task<String> identifyLanguage(String text);

    /**
     * Releases the client; the stand-in's client holds nothing of its own.
     */
    default void close() {
    }
}
