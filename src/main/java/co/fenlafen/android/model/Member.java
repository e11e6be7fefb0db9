package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Locale;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * One membership: a user (or a sub-group) in a group, or a group in a user's list of groups.
 */
@Data
@IgnoreExtraProperties
public class Member {
    private User user;
    private String state;
    /** TRUE joined, FALSE join requested, null not joined. */
    private Boolean joined;
    private boolean group;
    private boolean groupAdmin;
    private Integer memberCount;
    private String joiningStrategy;

    @Exclude
    @JsonIgnore
    public MemberState getStateAsEnum() {
        return MemberState.asEnum(state);
    }

    @NonNull
    @Exclude
    @JsonIgnore
    public Group.JoiningStrategy getJoiningStrategyAsEnum() {
        return Group.JoiningStrategy.asEnum(joiningStrategy);
    }

    public enum MemberState {
        ACTIVE, PENDING;

        public static MemberState asEnum(String state) {
            if (StringUtils.isBlank(state)) return ACTIVE;
            try {
                return MemberState.valueOf(state.trim().toUpperCase(Locale.US));
            } catch (IllegalArgumentException ignore) {
                return ACTIVE;
            }
        }
    }
}
