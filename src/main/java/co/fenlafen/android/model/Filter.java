/*
 * Holds a list filter's selections, keyed by filter-definition id. extras maps each definition to
 * its selected option codes, and lookups holds definitions selected as a whole. Definitions are
 * matched only by id, so two FilterDef objects with the same id act as one. addExtra and rmExtra
 * never leave an empty code list in extras, although contains also accepts one.
 */
package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A list filter sent to the server: a merchant or product, the market mode, the selected options
 * per filter definition ("extras") and the selected lookups.
 */
@Data
public class Filter {
    private String merchantId;
    private String productId;
    private String marketMode;
    /**
     * Linked collections keep selections in the order they were made; both start non-null, so the
     * helper methods need no null check unless a setter sets null.
     */
    private Map<String, List<String>> extras = new LinkedHashMap<>();
    private Set<String> lookups = new LinkedHashSet<>();

    public boolean containsLookup(FilterDef def) {
        return lookups.contains(def.getId());
    }

    public void addLookup(FilterDef def) {
        lookups.add(def.getId());
    }

    public void removeLookup(FilterDef def) {
        lookups.remove(def.getId());
    }

    /**
     * Whether the option is selected for the definition; with no option, whether any is.
     */
    public boolean contains(FilterDef def, @Nullable FilterDef.FilterOption option) {
        List<String> codes = extras.get(def.getId());
        if (codes == null || codes.isEmpty()) return false;
        // For example, with codes ["M"] stored for a "size" definition, contains(def, null) is
        // true and contains(def, option "L") is false.
        return option == null || codes.contains(option.getCode());
    }

    /**
     * Selects the option; a SELECT definition keeps only the last one selected.
     */
    public void addExtra(FilterDef def, String optionCode) {
        List<String> codes = extras.get(def.getId());
        if (codes == null) {
            codes = new ArrayList<>();
            extras.put(def.getId(), codes);
        }
        // SELECT clears the list before adding: with ["M"] selected, addExtra "L" leaves ["L"];
        // the other types add to the list and skip duplicates.
        if (def.getFilterTypeAsEnum() == FilterDef.FilterType.SELECT) codes.clear();
        if (!codes.contains(optionCode)) codes.add(optionCode);
    }

    public void rmExtra(FilterDef def, String optionCode) {
        List<String> codes = extras.get(def.getId());
        if (codes != null) {
            codes.remove(optionCode);
            // Dropping the key when its last code goes means contains(def, null) returns false
            // again and no empty list remains.
            if (codes.isEmpty()) extras.remove(def.getId());
        }
    }

    @Data
    public static class FilterDef {
        private String id;
        private String name;
        private String parentId;
        private String filterType;
        private List<FilterOption> options;

        @Exclude
        @JsonIgnore
        public FilterType getFilterTypeAsEnum() {
            // A blank or unknown filter type reads as CHECK, so such a definition accumulates
            // choices instead of keeping just one.
            if (StringUtils.isBlank(filterType)) return FilterType.CHECK;
            try {
                return FilterType.valueOf(filterType.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return FilterType.CHECK;
            }
        }

        public enum FilterType {
            LOOKUP, CHECK, CATEGORY, MULTI_SELECT, SELECT
        }

        @Data
        public static class FilterOption {
            private String code;
            private String name;
        }
    }
}
