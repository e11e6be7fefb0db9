/*
 * Offers a translate button for a piece of text. On a background thread it initializes the shared
 * translator, detects the text's language and checks that the text can be translated into the
 * device language; only after that does it show the button, on the UI thread. A click translates
 * on another thread and then, back on the UI thread, either warns the user or swaps the button for
 * the translation views and passes the result to a setter supplied by the caller. Each step
 * reports to the next through a callback, in the order init, identifyLanguage,
 * checkTranslationSupported, translate.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import co.fenlafen.android.R;
import co.fenlafen.android.ui.Salute;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentifier;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class TranslationsHandler {
    enum Mode {
        ML_KIT, GOOGLE_TRANSLATE
    }

    private static final Mode mode = Mode.GOOGLE_TRANSLATE;
    /**
     * One instance is shared by every call and is created once at class initialization, so mode is
     * read only at that point.
     */
    private static final TranslatorItf translator = getTranslatorImpl(mode);

    /**
     * Runs on the UI thread because it changes view visibility. A null gtText is how every
     * translate path reports failure.
     */
    private static void handleTranslatedText(final View btnTranslate,
                                             final View tvTranslation,
                                             final View btnClose,
                                             final TextView translationText,
                                             final String gtText,
                                             final Consumer<String> textSetter) {
        final Context context = btnTranslate.getContext();
        // With no context it returns without a warning and leaves the views as they are.
        if (context == null) return;
        if (gtText == null) {
            Salute.warn(context, "Translation failed, try again later", Toast.LENGTH_LONG).show();
        } else {
            btnTranslate.setVisibility(View.GONE);
            tvTranslation.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
            translationText.setVisibility(View.VISIBLE);
            textSetter.accept(gtText);
        }
    }

    /**
     * If activity is null or originalText is empty, nothing happens and the button keeps whatever
     * visibility it already has.
     */
    public static void handleTranslation(@Nullable final Activity activity,
                                         @NonNull final View btnTranslate,
                                         @NonNull final View tvTranslation,
                                         @NonNull final View btnClose,
                                         @NonNull final TextView translationText,
                                         final String originalText,
                                         final Consumer<String> textSetter) {
        if (activity == null || TextUtils.isEmpty(originalText)) return;
        // Everything from init onward runs off the main thread, so any change to a view goes
        // through runOnUiThread.
        new Thread(() -> translator.init(activity, task -> {
            // The Boolean may be null, and both null and false stop the chain quietly.
            if (task == null || !task) return;
            translator.identifyLanguage(originalText, src -> {
                // The target is the default locale's language code, for example "en" for an
                // English locale.
                final String tgt = Locale.getDefault().getLanguage();
                translator.checkTranslationSupported(src, tgt, tgtCode -> {
                    // An empty or null code means the pair is not supported, so the button is
                    // never shown.
                    if (StringUtils.isEmpty(tgtCode)) return;
                    activity.runOnUiThread(() -> {
                        btnTranslate.setVisibility(View.VISIBLE);
                        // Every click starts a new thread and a new translation, including clicks
                        // made before an earlier result has arrived.
                        btnTranslate.setOnClickListener(_v ->
                                new Thread(() ->
                                        translator.translate(activity, originalText, src, tgtCode, (content) ->
                                                activity.runOnUiThread(() ->
                                                        handleTranslatedText(btnTranslate,
                                                                tvTranslation,
                                                                btnClose,
                                                                translationText,
                                                                content,
                                                                textSetter))))
                                        .start());
                    });
                });
            });

        })).start();
    }

    /**
     * Successes are reported through the consumers. checkTranslationSupported and translate pass
     * null to signal a rejected pair or a failure.
     */
    private interface TranslatorItf {
        void init(@NonNull Context ctx, OnCompleteListener<Boolean> onComplete);

        void identifyLanguage(String originalText, Consumer<String> onSuccess);

        void checkTranslationSupported(String srcCode, String tgtCode, Consumer<String> onSuccess);

        void translate(Context context, String text, String srcCode, String tgtCode, Consumer<String> onSuccess);
    }

    private static class MlKitTranslator implements TranslatorItf {

        /**
         * ML Kit needs no setup here, so the chain continues at once.
         */
        @Override
        public void init(@NonNull Context ctx, OnCompleteListener<Boolean> onComplete) {
            onComplete.onComplete(true);
        }

        @Override
        public void identifyLanguage(String originalText, Consumer<String> onSuccess) {
            LanguageIdentifier languageIdentifier = LanguageIdentification.getClient();
            // On failure onSuccess is never called, so the translate button never appears. The
            // client is closed once it has answered.
            languageIdentifier.identifyLanguage(originalText)
                    .addOnSuccessListener(onSuccess::accept)
                    .addOnFailureListener(e -> Timber.i("Cannot load language model"))
                    .addOnCompleteListener(task -> languageIdentifier.close());
        }

        @Override
        public void checkTranslationSupported(String srcCode, String tgtCode, Consumer<String> onSuccess) {
            // Pairs with an empty code or with equal codes are rejected, for example "en" to "en",
            // so no button is offered.
            if (StringUtils.isAnyEmpty(srcCode, tgtCode) || StringUtils.equals(srcCode, tgtCode)) {
                onSuccess.accept(null);
                return;
            }
            // The tags are mapped to ML Kit language constants. If either mapped code is empty or
            // null, the next check rejects it.
            srcCode = TranslateLanguage.fromLanguageTag(srcCode);
            tgtCode = TranslateLanguage.fromLanguageTag(tgtCode);
            // "und" in either code also yields null.
            if (StringUtils.isAnyEmpty(srcCode, tgtCode) || StringUtils.equalsAny("und", srcCode, tgtCode)) {
                onSuccess.accept(null);
                return;
            }
            // The mapped target code is the one later handed to translate as tgt.
            onSuccess.accept(tgtCode);
        }

        @Override
        public void translate(Context context, String text, String src, String tgt, Consumer<String> onSuccess) {
            // If the model is missing, it is downloaded only over Wi-Fi.
            final DownloadConditions conditions = new DownloadConditions.Builder()
                    .requireWifi()
                    .build();
            // Tell the user about the model download if it takes longer than a second
            Runnable r = () -> Salute.info(context, R.string.dl_translation_model, Toast.LENGTH_LONG).show();
            Handler h = new Handler(Looper.getMainLooper());
            // The toast is cancelled in both the success and the failure branch, so it appears
            // only while a slow download is still running.
            h.postDelayed(r, 1000L);
            TranslatorOptions options =
                    new TranslatorOptions.Builder().setSourceLanguage(src).setTargetLanguage(tgt)
                            .build();
            // A new client is built per call for the given language pair, and closed once it has
            // answered.
            final Translator translator = Translation.getClient(options);
            translator.downloadModelIfNeeded(conditions)
                    .addOnSuccessListener(
                            unused -> {
                                // It is cancelled before translating, so the toast cannot appear
                                // after the model is ready.
                                h.removeCallbacks(r);
                                translator.translate(text)
                                        .addOnSuccessListener(onSuccess::accept)
                                        .addOnFailureListener(e -> {
                                            Timber.w(e, "Failed to translate text");
                                            // Passing null makes handleTranslatedText show the
                                            // failure warning.
                                            onSuccess.accept(null);
                                        })
                                        .addOnCompleteListener(task -> translator.close());
                            })
                    .addOnFailureListener(
                            e -> {
                                h.removeCallbacks(r);
                                Timber.w(e, "Model couldn\u2019t be downloaded or other internal error.");
                                // It is closed here because the complete listener that closes the
                                // client is attached only to the translate task, which never runs
                                // on this branch.
                                translator.close();
                                onSuccess.accept(null);
                            });
        }
    }

    private static TranslatorItf getTranslatorImpl(Mode md) {
        // Returns an MlKitTranslator for any mode, including GOOGLE_TRANSLATE.
        return new MlKitTranslator();
    }
}
