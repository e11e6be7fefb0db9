/*
 * Holds football match records and maps their numeric status codes to states. MatchInfo carries a
 * match as stored, with kick-off in epoch seconds, plus a client-only nextMatch flag kept out of
 * both database and JSON mapping. MatchStatus turns a code into a state with asEnum. Its
 * toString(Context, long) then uses isStarted to choose between the bare state label and the label
 * with the date.
 */
package co.fenlafen.android.isports;

import android.content.Context;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;

import co.fenlafen.android.R;

import lombok.Data;

/**
 * The iSports football data: matches of the schedule and their status codes.
 */
public class ISports {

    @Data
    public static class MatchInfo {
        private String matchId;
        private String leagueName;
        private String homeId;
        private String homeName;
        private String awayId;
        private String awayName;
        /** Kick-off, epoch seconds. */
        private long matchTime;
        private int status;
        private int homeScore;
        private int awayScore;

        // client-side flag
        @Exclude
        @JsonIgnore
        private transient boolean nextMatch;
    }

    public enum MatchStatus {
        NOT_STARTED(0, false, R.string.match_not_started),
        FIRST_HALF(1, true, R.string.match_first_half),
        HALF_TIME(2, true, R.string.match_half_time),
        SECOND_HALF(3, true, R.string.match_second_half),
        EXTRA_TIME(4, true, R.string.match_extra_time),
        PENALTIES(5, true, R.string.match_penalties),
        FINISHED(-1, true, R.string.match_finished),
        CANCELLED(-10, false, R.string.match_cancelled),
        TBD(-11, false, R.string.match_tbd),
        TERMINATED(-12, true, R.string.match_terminated),
        INTERRUPTED(-13, true, R.string.match_interrupted),
        POSTPONED(-14, false, R.string.match_postponed),
        /**
         * The catch-all state, returned by asEnum for any code that no other constant has. Its
         * label of 0 is never looked up, because toString returns an empty string for it first.
         */
        UNKNOWN(Integer.MIN_VALUE, false, 0);

        /**
         * True for the playing states and for FINISHED, TERMINATED and INTERRUPTED. False for
         * NOT_STARTED, CANCELLED, TBD, POSTPONED and UNKNOWN.
         */
        public final boolean hasScore;
        private final int code;
        private final int label;

        MatchStatus(int code, boolean hasScore, int label) {
            this.code = code;
            this.hasScore = hasScore;
            this.label = label;
        }

        @NonNull
        public static MatchStatus asEnum(int status) {
            // A linear scan over the constants. For example, asEnum(-1) gives FINISHED, and
            // asEnum(6) matches nothing and gives UNKNOWN.
            for (MatchStatus matchStatus : values()) {
                if (matchStatus.code == status) return matchStatus;
            }
            return UNKNOWN;
        }

        public boolean isStarted() {
            // Codes 1 to 5, FIRST_HALF through PENALTIES, so HALF_TIME counts as started. The
            // negative end-of-match codes do not.
            return code >= 1 && code <= 5;
        }

        /**
         * The kick-off date and time before the match, the state while it is played, and the
         * state with the date after it; empty for an unknown state.
         */
        public String toString(Context context, long matchTimeSeconds) {
            // Seconds are multiplied by 1000 because DateUtils takes milliseconds. This date
            // without a time is used only for states that are neither started nor NOT_STARTED.
            String date = DateUtils.formatDateTime(context, matchTimeSeconds * 1000L,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
            switch (this) {
                case UNKNOWN:
                    return "";
                case NOT_STARTED:
                    return DateUtils.formatDateTime(context, matchTimeSeconds * 1000L,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
                default:
                    // For example, SECOND_HALF (code 3) shows just its label. FINISHED (code -1)
                    // and POSTPONED (code -14) are not started, so they show the label joined with
                    // the kick-off date.
                    return isStarted() ? context.getString(label)
                            : context.getString(R.string.frm_state_and_date, context.getString(label), date);
            }
        }
    }
}
