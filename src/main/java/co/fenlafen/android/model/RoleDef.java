package co.fenlafen.android.model;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * What a role may do: its allowed and forbidden ops.
 */
public interface RoleDef {
    Collection<String> DEFAULT_USER_ROLES = Collections.singletonList("USER");

    List<Op> getForbiddenOps();

    boolean isForbidden(Op op);

    boolean isAllowedUnrestrictedAccess(Bounty.BountyType bountyType);

    boolean isDefault();

    /**
     * TRUE or FALSE when the role states the op explicitly, null when it does not.
     */
    @Nullable
    Boolean getExplicitlyAllowed(Op op);

    List<Op> getAllowedOps();
}
