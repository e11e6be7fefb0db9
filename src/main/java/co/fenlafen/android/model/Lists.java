/*
 * Holds a company's list definitions with their filter definitions, plus the enums of list kinds
 * and display modes. A ListDef reads its type text leniently and works out which bounty type it
 * shows.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import java.util.List;
import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * The lists that a company defines (tabs of bounties, the schedule, ...).
 */
public class Lists {

    @Data
    public static class ListDef {
        private String id;
        private String name;
        private String type;
        private String emptyListMsg;
        private String mainBountyType;
        private List<Filter.FilterDef> filterDefs;

        @Exclude
        @JsonIgnore
        public ListType getTypeAsEnum() {
            // A blank or unknown list type reads as BOUNTIES.
            if (StringUtils.isBlank(type)) return ListType.BOUNTIES;
            try {
                return ListType.valueOf(type.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return ListType.BOUNTIES;
            }
        }

        /**
         * The type of bounties the list holds: the stated one, or products for a market list.
         */
        @Exclude
        @JsonIgnore
        public Bounty.BountyType getEffectiveMainBountyType() {
            Bounty.BountyType stated = Bounty.BountyType.asEnum(mainBountyType);
            // Products are chosen only when no main type is stated and the list is a market: a
            // market list with mainBountyType null gives PRODUCT, with "deal" it gives DEAL, and a
            // non-market list with none stays NONE.
            if (stated == Bounty.BountyType.NONE && getTypeAsEnum() == ListType.MARKET) {
                return Bounty.BountyType.PRODUCT;
            }
            return stated;
        }
    }

    public enum ListType {
        HOME, BOUNTIES, MARKET, SCHEDULE, APPLICANTS
    }

    public enum DisplayMode {
        LIST, DETAILS
    }
}
