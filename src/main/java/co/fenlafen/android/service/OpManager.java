package co.fenlafen.android.service;

import co.fenlafen.android.model.Op;
import co.fenlafen.android.model.ProductDefaults;
import co.fenlafen.android.model.RoleDef;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.util.AppUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Whether the signed-in user may perform an op: by the roles in the user's data (USER when none
 * is known yet) and the flavour's product defaults.
 */
public class OpManager {

    public static boolean isLoggedIn() {
        Services services = Services.getOpt();
        return services != null && services.getUserService().isLoggedIn();
    }

    /**
     * The user's roles; USER before the user's data is known.
     */
    public static List<String> getMyRoles() {
        Services services = Services.getOpt();
        UserData userData = services != null ? services.getUserService().getMyUserDataOpt() : null;
        List<String> roles = new ArrayList<>();
        if (userData != null && userData.getRoles() != null) roles.addAll(userData.getRoles());
        if (roles.isEmpty()) roles.addAll(RoleDef.DEFAULT_USER_ROLES);
        return roles;
    }

    /**
     * True when one of my roles allows the op and none forbids it; an explicit answer of a role
     * wins over its allowed ops.
     */
    public static boolean isAllowed(Op op) {
        ProductDefaults defaults = AppUtil.getProductFlavour().getProductDefaults();
        boolean allowed = false;
        for (String role : getMyRoles()) {
            RoleDef roleDef = defaults.getRoleDef(role);
            if (roleDef == null) continue;
            if (roleDef.isForbidden(op)) return false;
            Boolean explicit = roleDef.getExplicitlyAllowed(op);
            allowed |= explicit != null ? explicit : roleDef.getAllowedOps().contains(op);
        }
        return allowed;
    }

    /**
     * Whether the entries (each for one role, or for every role) let my roles see the item; the
     * default when no entry is for me.
     */
    public static <T> boolean isAllowedByRole(Collection<T> infos, Function<T, Boolean> allowOf, boolean defaultValue) {
        if (infos == null || infos.isEmpty()) {
            return defaultValue;
        }
        List<String> roles = getMyRoles();
        Boolean result = null;
        for (T info : infos) {
            String role = info instanceof co.fenlafen.android.model.BaseSettings.ItemDefVisibilityInfo
                    ? ((co.fenlafen.android.model.BaseSettings.ItemDefVisibilityInfo) info).getRole() : null;
            if (role == null || roles.contains(role)) {
                Boolean allow = allowOf.apply(info);
                if (allow != null) result = result == null ? allow : result || allow;
            }
        }
        return result != null ? result : defaultValue;
    }
}
