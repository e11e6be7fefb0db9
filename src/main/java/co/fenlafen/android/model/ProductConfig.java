/*
 * Supplies per-product settings through the ProductConfig contract and six nested implementations;
 * ProductDefaults gets one of them from ProductConfigDefaults.getProductConfig for a flavour. Each
 * implementation answers a few questions itself and hands every other case to the matching
 * ProductConfigDefaults static method, passing itself so the shared default knows which config is
 * asking. The most far-reaching method is getAllowed: the ProductDefaults constructor calls it
 * once for every Op value and sorts the results into the admin and default-user operation lists.
 * None of the implementations declares fields.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;

import co.fenlafen.android.drawer.BottomNavigation;

import java.util.Collections;
import java.util.List;

/**
 * The interface for product configurations.
 */
public interface ProductConfig {

    /**
     * Default identity mode (anonymous).
     */
    IdentityMode DEFAULT_IDENTITY_MODE = new IdentityMode(Boolean.FALSE, IdentityMode.IdentityType.ANON.toString());

    /**
     * Gets the access mode used.
     *
     * @return the access mode used
     */
    @NonNull
    ProductDefaults.AccessMode getAccessMode();

    /**
     * Gets the type of the AllowMode for the given operation.
     *
     * @param op the operation, may not be {@code null}
     * @return the type of the AllowMode for the given operation, never {@code null}
     */
    @NonNull
    ProductDefaults.AllowMode getAllowed(Op op);

    /**
     * Gets the bounty types that may be created in the product. Note that the product may not actually contain any
     * bounties of this type.
     *
     * @return the bounty types that may be created in the product
     */
    List<Bounty.BountyType> getBountyTypes();

    /**
     * Returns whether the user is required to provide user information to use the product.
     *
     * @return whether the user is required to provide user information to use the product
     */
    boolean isUserInfoMandatory();

    /**
     * Returns the bottom navigation item to be put in the Home row, substituting for the default Home item.
     *
     * @return the bottom navigation item to be put in the Home row, substituting for the Home item
     */
    BottomNavigation.NavItem getHomeNavItemReplacement();

    /**
     * Returns the marketplace mode to be used.
     *
     * @return the marketplace mode to be used
     */
    BaseSettings.MarketplaceMode getMarketplaceMode();

    /**
     * Returns the identity mode for the product.
     *
     * @return the identity mode for the product
     */
    IdentityMode getIdentityMode();

    /**
     * Differs from the shared defaults only in getAllowed; every other answer comes from
     * ProductConfigDefaults.
     */
    class BackstageProductConfig implements ProductConfig {

        @Override
        public ProductDefaults.AccessMode getAccessMode() {
            return ProductConfigDefaults.getAccessMode(this);
        }

        @NonNull
        @Override
        public ProductDefaults.AllowMode getAllowed(Op op) {
            // Switching on a null op throws NullPointerException before any case is tested, so
            // callers must pass a real Op.
            switch (op) {
                // CAN_FOLLOW has no body and falls through to NEEDS_SIGNUP, so both yield SHOULD;
                // putting a statement and break here would separate them.
                case CAN_FOLLOW:

                case NEEDS_SIGNUP:
                    // SHOULD counts as allowed in ProductDefaults, so these ops go into the admin
                    // list and also into the default user list when the Op is enabled by default.
                    return ProductDefaults.AllowMode.SHOULD;

                case CAN_SOCIAL_POST:
                    // MAY is neither supreme nor allowed, so ProductDefaults puts CAN_SOCIAL_POST
                    // in the admin list only, never in the default user list.
                    return ProductDefaults.AllowMode.MAY;

                default:
                    // Any op not named above keeps whatever the shared default gives; adding a
                    // case here overrides it for this product alone.
                    return ProductConfigDefaults.getAllowed(this, op);
            }
        }

        @Override
        public List<Bounty.BountyType> getBountyTypes() {
            return ProductConfigDefaults.getBountyTypes(this);
        }

        @Override
        public BottomNavigation.NavItem getHomeNavItemReplacement() {
            return ProductConfigDefaults.getHomeNavItemReplacement(this);
        }

        @Override
        public boolean isUserInfoMandatory() {
            return ProductConfigDefaults.isUserInfoMandatory(this);
        }

        @Override
        public BaseSettings.MarketplaceMode getMarketplaceMode() {
            return ProductConfigDefaults.getMarketplaceMode(this);
        }

        @Override
        public IdentityMode getIdentityMode() {
            return ProductConfigDefaults.getIdentityMode(this);
        }
    }

    /**
     * Like the Backstage config, this overrides only getAllowed and defers everything else.
     */
    class RebountyProductConfig implements ProductConfig {

        @Override
        public ProductDefaults.AccessMode getAccessMode() {
            return ProductConfigDefaults.getAccessMode(this);
        }

        @NonNull
        @Override
        public ProductDefaults.AllowMode getAllowed(Op op) {
            switch (op) {
                case NEEDS_SIGNUP:
                    return ProductDefaults.AllowMode.SHOULD;

                // SEE_FAVORITES falls through to SEE_LEADERBOARD, so both are MAY: offered to
                // admins but left out of the default user list.
                case SEE_FAVORITES:
                case SEE_LEADERBOARD:
                    return ProductDefaults.AllowMode.MAY;

                default:
                    return ProductConfigDefaults.getAllowed(this, op);

            }

        }

        @Override
        public List<Bounty.BountyType> getBountyTypes() {
            return ProductConfigDefaults.getBountyTypes(this);
        }

        @Override
        public BottomNavigation.NavItem getHomeNavItemReplacement() {
            return ProductConfigDefaults.getHomeNavItemReplacement(this);
        }

        @Override
        public boolean isUserInfoMandatory() {
            return ProductConfigDefaults.isUserInfoMandatory(this);
        }

        @Override
        public BaseSettings.MarketplaceMode getMarketplaceMode() {
            return ProductConfigDefaults.getMarketplaceMode(this);
        }

        @Override
        public IdentityMode getIdentityMode() {
            return ProductConfigDefaults.getIdentityMode(this);
        }
    }

    /**
     * Overrides getAllowed, getBountyTypes and getMarketplaceMode; the rest are shared defaults.
     */
    class StashProductConfig implements ProductConfig {

        @Override
        public ProductDefaults.AccessMode getAccessMode() {
            return ProductConfigDefaults.getAccessMode(this);
        }

        @NonNull
        @Override
        public ProductDefaults.AllowMode getAllowed(Op op) {
            switch (op) {
                // All six ops falling through here share SHOULD; for example SEE_MARKET, if its
                // isEnabledByDefault is true, ends up in both ProductDefaults lists.
                case SEE_ADDRESSES:
                case SEE_MARKET:
                case SEE_BUY_SELL:
                case SEE_LIKE:
                case SEE_DASHBOARD:
                case CAN_SORT_INTERESTS:
                    return ProductDefaults.AllowMode.SHOULD;

                case SEE_FAVORITES:
                    return ProductDefaults.AllowMode.MAY;

                default:
                    return ProductConfigDefaults.getAllowed(this, op);

            }

        }

        @Override
        public List<Bounty.BountyType> getBountyTypes() {
            // A one-element immutable list, so this product may create only CLASSIFIED bounties
            // and a caller that tries to add to it gets UnsupportedOperationException.
            return Collections.singletonList(Bounty.BountyType.CLASSIFIED);
        }

        @Override
        public BottomNavigation.NavItem getHomeNavItemReplacement() {
            return ProductConfigDefaults.getHomeNavItemReplacement(this);
        }

        @Override
        public boolean isUserInfoMandatory() {
            return ProductConfigDefaults.isUserInfoMandatory(this);
        }

        @Override
        public BaseSettings.MarketplaceMode getMarketplaceMode() {
            // Fixed to B2B for this product instead of the shared default.
            return BaseSettings.MarketplaceMode.B2B;
        }

        @Override
        public IdentityMode getIdentityMode() {
            return ProductConfigDefaults.getIdentityMode(this);
        }
    }

    /**
     * Overrides access mode and getAllowed; the remaining answers are shared defaults.
     */
    class BaseClubConfig implements ProductConfig {

        @NonNull
        @Override
        public ProductDefaults.AccessMode getAccessMode() {
            // AUTO is not among the values AccessMode.isPinSettable accepts (DEFAULT, PIN,
            // UNKNOWN), so this product reports a PIN as not settable.
            return ProductDefaults.AccessMode.AUTO;
        }

        @NonNull
        @Override
        public ProductDefaults.AllowMode getAllowed(Op op) {
            switch (op) {
                case SEE_CART:
                case SEE_HUB:
                case SEE_APPLICANTS:
                    return ProductDefaults.AllowMode.SHOULD;

                case SEE_TALENTS:
                case SEE_FAVORITES:
                case SEE_LEADERBOARD:
                // These four MAY ops reach only the admin list, whereas the three SHOULD ops above
                // can also reach the default user list.
                case SEE_SCHEDULE:
                    return ProductDefaults.AllowMode.MAY;

                default:
                    return ProductConfigDefaults.getAllowed(this, op);

            }

        }

        @Override
        public List<Bounty.BountyType> getBountyTypes() {
            return ProductConfigDefaults.getBountyTypes(this);
        }

        @Override
        public BottomNavigation.NavItem getHomeNavItemReplacement() {
            return ProductConfigDefaults.getHomeNavItemReplacement(this);
        }

        @Override
        public boolean isUserInfoMandatory() {
            return ProductConfigDefaults.isUserInfoMandatory(this);
        }

        @Override
        public BaseSettings.MarketplaceMode getMarketplaceMode() {
            return ProductConfigDefaults.getMarketplaceMode(this);
        }

        @Override
        public IdentityMode getIdentityMode() {
            return ProductConfigDefaults.getIdentityMode(this);
        }
    }

    /**
     * Overrides more than any other config here: access mode, getAllowed, the home navigation item
     * and the user-info requirement.
     */
    class JoblioProductConfig implements ProductConfig {

        @NonNull
        @Override
        public ProductDefaults.AccessMode getAccessMode() {
            // DEFAULT, unlike AUTO, makes AccessMode.isPinSettable return true.
            return ProductDefaults.AccessMode.DEFAULT;
        }

        @NonNull
        @Override
        public ProductDefaults.AllowMode getAllowed(Op op) {
            switch (op) {
                case SEE_CV:
                case SEE_JOBS:
                case SEE_LOCATIONS:
                case SEE_DONATIONS:
                case SEE_WORK_PROFILE:
                case SEE_SUBSCRIPTIONS:
                    return ProductDefaults.AllowMode.SHOULD;

                case SEE_BULLETINS:
                case SEE_NEWS:
                    // NEVER is supreme and not allowed, the one combination the ProductDefaults
                    // constructor skips, so SEE_BULLETINS and SEE_NEWS appear in neither the admin
                    // nor the default user list.
                    return ProductDefaults.AllowMode.NEVER;

                case SEE_FAVORITES:
                case SEE_LEADERBOARD:
                case SEE_PROMOTIONS:
                    return ProductDefaults.AllowMode.MAY;

                default:
                    return ProductConfigDefaults.getAllowed(this, op);

            }
        }

        @Override
        public List<Bounty.BountyType> getBountyTypes() {
            return ProductConfigDefaults.getBountyTypes(this);
        }

        @Override
        public BottomNavigation.NavItem getHomeNavItemReplacement() {
            // Puts JOBS in the Home row of bottom navigation instead of the shared default
            // replacement.
            return BottomNavigation.NavItem.JOBS;
        }

        @Override
        public boolean isUserInfoMandatory() {
            // Always true, so this product requires user information regardless of the shared
            // default.
            return true;
        }

        @Override
        public BaseSettings.MarketplaceMode getMarketplaceMode() {
            return ProductConfigDefaults.getMarketplaceMode(this);
        }

        @Override
        public IdentityMode getIdentityMode() {
            return ProductConfigDefaults.getIdentityMode(this);
        }
    }

    /**
     * Uses AUTO access like BaseClubConfig and changes only favorites and leaderboard in
     * getAllowed.
     */
    class ProPatrimonioRoProductConfig implements ProductConfig {

        @NonNull
        @Override
        public ProductDefaults.AccessMode getAccessMode() {
            return ProductDefaults.AccessMode.AUTO;
        }

        @NonNull
        @Override
        public ProductDefaults.AllowMode getAllowed(Op op) {
            switch (op) {

                // Only these two ops are set here, both to MAY, so they stay out of the default
                // user list; every other op comes from the shared default.
                case SEE_FAVORITES:
                case SEE_LEADERBOARD:
                    return ProductDefaults.AllowMode.MAY;

                default:
                    return ProductConfigDefaults.getAllowed(this, op);

            }

        }

        @Override
        public List<Bounty.BountyType> getBountyTypes() {
            return ProductConfigDefaults.getBountyTypes(this);
        }

        @Override
        public BottomNavigation.NavItem getHomeNavItemReplacement() {
            return ProductConfigDefaults.getHomeNavItemReplacement(this);
        }

        @Override
        public boolean isUserInfoMandatory() {
            return ProductConfigDefaults.isUserInfoMandatory(this);
        }

        @Override
        public BaseSettings.MarketplaceMode getMarketplaceMode() {
            return ProductConfigDefaults.getMarketplaceMode(this);
        }

        @Override
        public IdentityMode getIdentityMode() {
            return ProductConfigDefaults.getIdentityMode(this);
        }
    }

}
