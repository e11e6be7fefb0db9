package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The basic default roles and features that are allowed (or disallowed), depending on the product.
 */

public class ProductDefaults {

    /**
     * These are inner classes, so each one reads the op lists of this instance. The lists are read
     * on every call, so it does not matter that these fields are set before the constructor fills
     * them.
     */
    private final DefaultAdminRoleDef ADMIN_ROLE_DEF = new DefaultAdminRoleDef();
    private final DefaultUserRoleDef USER_ROLE_DEF = new DefaultUserRoleDef();

    @NonNull
    private final ProductConfig productConfig;
    private final List<Op> adminOps;
    private final List<Op> defaultOps;

    /**
     * Constructs a (new) instance using the given flavour (as a product).
     *
     * @param productFlavour the ProductFlavour to use in defining the product roles and allowed features
     */
    public ProductDefaults(ProductFlavour productFlavour) {

        this.productConfig = ProductConfigDefaults.getProductConfig(productFlavour);

        this.adminOps = new ArrayList<>();
        this.defaultOps = new ArrayList<>();

        // Each op is sorted by its mode. NEVER goes in neither list, and DEFAULT and MAY go in
        // adminOps only. ALWAYS and SHOULD go in adminOps, and also in defaultOps when the op is
        // enabled by default. Both lists keep Op declaration order.
        for (Op op : Op.values()) {

            final AllowMode mode = productConfig.getAllowed(op);
            // This is the same as "mode is not NEVER", since ALWAYS is both supreme and allowed.
            if (!mode.isSupreme() || mode.isAllowed()) {
                this.adminOps.add(op);

                if (mode.isAllowed() && op.isEnabledByDefault()) {
                    this.defaultOps.add(op);
                }
            }
        }
    }

    /**
     * Returns the available roles for the product: the default user roles followed by the admin role.
     *
     * @return the available roles for the product
     */
    public List<String> getAvailableRoles() {

        // Copies the shared list, so adding ADMIN never changes RoleDef.DEFAULT_USER_ROLES. Each
        // call returns a new list.
        final List<String> result = new ArrayList<>(RoleDef.DEFAULT_USER_ROLES);

        result.add("ADMIN");
        return result;
    }

    /**
     * Returns the ProductConfig instance. The contract of this accessor is that it will always return a non-{@code
     * null} instance.
     *
     * @return the non-{@code null} ProductConfig instance
     */
    @NonNull
    public ProductConfig getProductConfig() {

        return productConfig;
    }

    /**
     * Gets the RoleDef instance belonging to the given role. If the role is unknown, then
     * {@code null} will be returned.
     *
     * @param role : the role used to fetch the {@link RoleDef}
     * @return the {@link RoleDef} for the given role, or {@code null} if not known
     */
    public RoleDef getRoleDef(String role) {

        // Role names match case-insensitively. Only "USER" and "ADMIN" resolve, and each always
        // returns the same instance.
        if (StringUtils.isEmpty(role)) {
            return null;
        }
        if (role.equalsIgnoreCase("USER")) {
            return USER_ROLE_DEF;
        }
        if (role.equalsIgnoreCase("ADMIN")) {
            return ADMIN_ROLE_DEF;
        }
        return null;
    }

    /**
     * Defines the possible values for access mode settings.
     */
    public enum AccessMode {

        /** Default access mode. */
        DEFAULT,

        /** The app requires PIN access. */
        PIN,

        /** The app does not require PIN access. */
        NO_PIN,

        /** Splash fade access mode. */
        SPLASH_FADE,

        /** The PIN is created automatically. */
        AUTO,

        /** Unknown AccessMode type. */
        UNKNOWN;

        /**
         * Converts a string representation of the {@code AccessMode} to the enum value.
         *
         * @param accessMode the string representation of the {@code AccessMode} to convert
         * @return the value of the {@code AccessMode} value, {@code DEFAULT} if the
         *         string is empty or null, or {@code UNKNOWN} if not found
         */
        public static AccessMode asEnum(String accessMode) {

            if (StringUtils.isEmpty(accessMode)) {
                return DEFAULT;
            }

            try {
                // Unlike AddressType, the input is not trimmed, so " pin " maps to UNKNOWN.
                return AccessMode.valueOf(accessMode.toUpperCase(Locale.US));

            } catch (IllegalArgumentException ignore) {

                return UNKNOWN;
            }
        }

        /**
         * Returns {@code true} if the access mode is one where a PIN may be used. Note that this does not force a PIN.
         *
         * @return {@code true} if the access mode is one where a PIN may be used
         */
        public boolean isPinSettable() {

            // UNKNOWN counts as PIN-settable, so an unrecognised stored value keeps the PIN
            // option.
            return this == DEFAULT || this == PIN || this == UNKNOWN;
        }
    }

    /**
     * Defines the allowed mode of features or options. There are 2 "absolute" values (NEVER and ALWAYS), and 2 other
     * "optional" values (MAY and SHOULD).
     */
    public enum AllowMode {

        /** Default permission. */
        DEFAULT,

        /** Supreme override, forces allowed. */
        ALWAYS,

        /** Supreme override, forces never allowed. */
        NEVER,

        /** This is not the default, but it provides the option to be allowed. */
        MAY,

        /** Same as MAY, but it also defines that this is the recommended practice. */
        SHOULD;

        /**
         * Converts a string representation of an {@code AllowMode} to the enum value.
         *
         * @param allowMode the string representation of the {@code AllowMode} to convert
         * @return the value of the {@code AllowMode} value or {@code DEFAULT} if the
         *         string is empty or if not found
         */
        public static AllowMode asEnum(String allowMode) {

            if (StringUtils.isEmpty(allowMode)) {
                return DEFAULT;
            }
            try {
                return AllowMode.valueOf(allowMode.toUpperCase(Locale.US));

            } catch (IllegalArgumentException ignore) {

                // Unrecognised text falls back to DEFAULT, because this enum has no UNKNOWN value.
                return DEFAULT;
            }
        }

        /**
         * Indicates if the value is one of the "allows".
         *
         * @return {@code true} if the value is either ALWAYS or SHOULD
         */
        public boolean isAllowed() {

            // MAY is not counted as allowed: it makes an op available to admins but never enables
            // it for default users.
            return this == ALWAYS || this == SHOULD;
        }

        /**
         * Indicates if the value is of the "absolute" type (i.e., is an override).
         *
         * @return {@code true} if the value is either ALWAYS or NEVER
         */
        public boolean isSupreme() {

            return this == ALWAYS || this == NEVER;
        }
    }

    abstract static class BaseDefaultRoleDef implements RoleDef {

        @Override
        public List<Op> getForbiddenOps() {
            return Collections.emptyList();
        }

        @Override
        public boolean isForbidden(Op op) {
            return false;
        }

        @Override
        public boolean isAllowedUnrestrictedAccess(Bounty.BountyType bountyType) {
            return true;
        }

        @Override
        public boolean isDefault() {
            return true;
        }

        @Override
        public Boolean getExplicitlyAllowed(Op op) {

            // Always null, and the return type is boxed, so callers must check for null before
            // unboxing.
            return null;
        }
    }

    class DefaultAdminRoleDef extends BaseDefaultRoleDef {

        @Override
        public List<Op> getAllowedOps() {
            // Returns the list held by this instance, not a copy.
            return adminOps;
        }
    }

    class DefaultUserRoleDef extends BaseDefaultRoleDef {

        @Override
        public List<Op> getAllowedOps() {
            return defaultOps;
        }
    }
}
