package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for ML Kit's language identification: with no on-device model, every text is reported
 * as undetermined ("und").
 */
public class LanguageIdentification {
    public static LanguageIdentifier getClient() {
        return text -> Tasks.forResult(LanguageIdentifier.UNDETERMINED_LANGUAGE_TAG);
    }
}
