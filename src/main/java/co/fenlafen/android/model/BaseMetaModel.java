package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.Exclude;

import java.io.IOException;

import timber.log.Timber;

/**
 * A model stored as one string: a human-readable description, optionally followed by
 * {@link #META_SEP} and a JSON meta block of type T.
 */
public abstract class BaseMetaModel<T> {
    public static final String META_SEP = "\n~~meta~~\n";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected T meta;
    /** The description document; never null. */
    protected final MarkDoc markDoc;
    /** The same document, read as the structured text that subclasses parse. */
    protected final MarkDoc structuredDescription;

    protected BaseMetaModel(Class<T> metaClass, @Nullable String data) {
        String description = data == null ? "" : data;
        int sep = description.lastIndexOf(META_SEP);
        if (sep >= 0) {
            String json = description.substring(sep + META_SEP.length());
            description = description.substring(0, sep);
            try {
                meta = MAPPER.readValue(json, metaClass);
            } catch (IOException e) {
                Timber.w(e, "Unreadable meta of %s", metaClass.getSimpleName());
            }
        }
        markDoc = new MarkDoc(description);
        structuredDescription = markDoc;
    }

    @Exclude
    @JsonIgnore
    public T getMeta() {
        return meta;
    }

    public void setMeta(T meta) {
        this.meta = meta;
    }

    @Exclude
    @JsonIgnore
    public MarkDoc getMarkDoc() {
        return markDoc;
    }

    /**
     * The stored form: the description, then the meta block when there is meta.
     */
    @Override
    public String toString() {
        String description = markDoc.getDescription() == null ? "" : markDoc.getDescription();
        if (meta == null) {
            return description;
        }
        try {
            return description + META_SEP + MAPPER.writeValueAsString(meta);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the meta of " + getClass().getSimpleName(), e);
        }
    }

    /**
     * The description text of a meta model.
     */
    public static class MarkDoc {
        private String description;

        MarkDoc(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDoc() {
            return description == null ? "" : description;
        }
    }
}
