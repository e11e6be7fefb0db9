package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

/**
 * Stand-in for ML Kit's translation client: the translation models can't be had here, so the
 * model download fails and so does every translation.
 */
public class Translation {
    public static Translator getClient(TranslatorOptions options) {
        return new Translator() {
            @Override
            public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
                return Tasks.forException(noModel());
            }

            @Override
            public Task<String> translate(String text) {
                return Tasks.forException(noModel());
            }

            private Exception noModel() {
                return new IllegalStateException("No translation model for "
                        + options.sourceLanguage + " -> " + options.targetLanguage);
            }
        };
    }
}
