/*
 * Picks the ProductConfig for a flavour and supplies the fallback values behind the shared default
 * config. That config is an anonymous ProductConfig whose methods each forward to the static
 * helper of the same name, passing itself. The helpers ignore that argument and return fixed
 * values, so changing a helper changes what the default config reports.
 */
package co.fenlafen.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.drawer.BottomNavigation;

import java.util.Arrays;
import java.util.List;

/**
 * The shared defaults that the product configurations fall back on, and the configuration of each
 * flavour.
 */
public class ProductConfigDefaults {

    /**
     * One shared instance, returned for every flavour without its own case; the flavours that are
     * named get a new config object on each call.
     */
    private static final ProductConfig DEFAULT_CONFIG = new ProductConfig() {
        @NonNull
        @Override
        public ProductDefaults.AccessMode getAccessMode() {
            return ProductConfigDefaults.getAccessMode(this);
        }

        @NonNull
        @Override
        public ProductDefaults.AllowMode getAllowed(Op op) {
            return ProductConfigDefaults.getAllowed(this, op);
        }

        @Override
        public List<Bounty.BountyType> getBountyTypes() {
            return ProductConfigDefaults.getBountyTypes(this);
        }

        @Override
        public boolean isUserInfoMandatory() {
            return ProductConfigDefaults.isUserInfoMandatory(this);
        }

        @Override
        public BottomNavigation.NavItem getHomeNavItemReplacement() {
            return ProductConfigDefaults.getHomeNavItemReplacement(this);
        }

        @Override
        public BaseSettings.MarketplaceMode getMarketplaceMode() {
            return ProductConfigDefaults.getMarketplaceMode(this);
        }

        @Override
        public IdentityMode getIdentityMode() {
            return ProductConfigDefaults.getIdentityMode(this);
        }
    };

    /**
     * The configuration of the flavour; flavours without their own get the shared defaults.
     */
    @NonNull
    public static ProductConfig getProductConfig(ProductFlavour flavour) {
        // A null flavour throws NullPointerException at the switch. The five club flavours listed
        // together all get BaseClubConfig.
        switch (flavour) {
            case REBOUNTY:
                return new ProductConfig.RebountyProductConfig();
            case BACKSTAGE:
                return new ProductConfig.BackstageProductConfig();
            case STASH:
                return new ProductConfig.StashProductConfig();
            case JOBLIO:
                return new ProductConfig.JoblioProductConfig();
            case PROPATRIMONIORO:
                return new ProductConfig.ProPatrimonioRoProductConfig();
            case VIITORUL:
            case FCDINAMOGE:
            case FCWILTZ:
            case STIINTA:
            case BANFIELD:
                return new ProductConfig.BaseClubConfig();
            default:
                return DEFAULT_CONFIG;
        }
    }

    @NonNull
    public static ProductDefaults.AccessMode getAccessMode(ProductConfig config) {
        return ProductDefaults.AccessMode.DEFAULT;
    }

    /**
     * Ops that default users have unless a product opts out; opt-in ops stay with admins until a
     * product's configuration allows them.
     */
    @NonNull
    public static ProductDefaults.AllowMode getAllowed(ProductConfig config, Op op) {
        // Only an op that is enabled by default and not opt-in gives SHOULD. An op that is opt-in,
        // even if enabled by default, gives DEFAULT, and so does an op that is not enabled by
        // default.
        return op.isEnabledByDefault() && !op.isOptIn() ? ProductDefaults.AllowMode.SHOULD
                : ProductDefaults.AllowMode.DEFAULT;
    }

    public static List<Bounty.BountyType> getBountyTypes(ProductConfig config) {
        // Arrays.asList returns a new fixed-size list on each call, so callers can replace entries
        // but cannot add or remove types.
        return Arrays.asList(Bounty.BountyType.POST, Bounty.BountyType.CONTEST, Bounty.BountyType.ALBUM);
    }

    @Nullable
    public static BottomNavigation.NavItem getHomeNavItemReplacement(ProductConfig config) {
        return null;
    }

    public static boolean isUserInfoMandatory(ProductConfig config) {
        return false;
    }

    public static BaseSettings.MarketplaceMode getMarketplaceMode(ProductConfig config) {
        return BaseSettings.MarketplaceMode.B2C;
    }

    public static IdentityMode getIdentityMode(ProductConfig config) {
        return ProductConfig.DEFAULT_IDENTITY_MODE;
    }
}
