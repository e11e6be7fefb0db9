package com.google.mlkit.common.model;

/**
 * Stand-in for ML Kit's DownloadConditions (not served here with the translator): the conditions
 * under which a model may be downloaded. No model is ever downloaded here, so none is kept.
 */
public class DownloadConditions {

    public static class Builder {
        public Builder requireWifi() {
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
