package co.fenlafen.android.model;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The kinds and join policies of groups.
 */
public class Group {

    /**
     * The join-policy spinner lists these in declaration order after its prompt; UNKNOWN stays
     * last and out of it.
     */
    public enum JoiningStrategy {
        NEEDS_APPROVAL, OPEN, INVITE_ONLY, CLOSED, UNKNOWN;

        public static JoiningStrategy asEnum(String strategy) {
            if (StringUtils.isBlank(strategy)) return UNKNOWN;
            try {
                return JoiningStrategy.valueOf(strategy.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return UNKNOWN;
            }
        }
    }

    public enum GroupType {
        GENERIC, TEAM
    }
}
