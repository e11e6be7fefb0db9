package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.DownloadConditions;

/**
 * Stand-in for ML Kit's on-device translator.
 */
public interface Translator {
    Task<Void> downloadModelIfNeeded(DownloadConditions conditions);

    Task<String> translate(String text);

    /**
     * Releases the client; the stand-in's client holds nothing of its own.
     */
    default void close() {
    }
}
