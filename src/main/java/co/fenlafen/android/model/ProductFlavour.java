package co.fenlafen.android.model;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

/**
 * Defines the known flavours for deployments.
 */

public enum ProductFlavour {

    REBOUNTY("rebounty"),

    /**
     * getName() returns "youkno" for this constant, not "backstage".
     */
    BACKSTAGE("youkno"),

    BELONG("belong"),

    STASH("stash"),

    ARGO("argo"),

    PROPATRIMONIORO("propatrimonioro", "97767"),

    DRIPDROP("dripdrop"),

    VIITORUL("viitorul", "90001"),

    FCDINAMOGE("fcdinamoge", "90002"),

    JOBLIO("joblio", "1515"),

    FCWILTZ("fcwiltz", "90003"),

    STIINTA("stiinta", "90004"),

    BANFIELD("banfield", "90005"),

    SIMPLYFRESH("simplyfresh", "90073");

    private final String name;
    private final String pin;
    private final AtomicReference<Object> productDefaults = new AtomicReference<>();

    ProductFlavour(String name) {
        // Flavours declared without a pin get null from getPin().
        this(name, null);
    }

    ProductFlavour(String name, String pin) {
        this.name = name;
        this.pin = pin;
    }

    /**
     * Converts a string representation of the {@code ProductFlavour} to its enum.
     *
     * @param product the product name to convert to an enum
     * @throws IllegalArgumentException if the product string is not valid or empty
     */
    public static ProductFlavour asEnum(String product) {

        if (StringUtils.isEmpty(product)) {
            throw new IllegalArgumentException("Empty product");
        }
        // valueOf would not match "youkno", so it is mapped by hand. "backstage" still resolves
        // through valueOf below.
        if (product.equalsIgnoreCase("Youkno")) {

            return BACKSTAGE;
        }

        try {
            return ProductFlavour.valueOf(product.toUpperCase(Locale.US));

        } catch (IllegalArgumentException ignore) {

            // Both empty and unmatched input throw; there is no fallback flavour.
            throw new IllegalArgumentException("Unknown product: " + product);
        }
    }

    /**
     * Gets the name of the flavour.
     *
     * @return the name of the flavour
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the pin of the flavour, which can be {@code null}.
     *
     * @return the pin of the flavour (which might be {@code null})
     */
    public String getPin() {

        return pin;
    }

    /**
     * Returns the already created instance of the {@link ProductDefaults} for this
     * {@link ProductFlavour}, creating one if it does not exist.
     *
     * @return the already created instance of {@link ProductDefaults} for this
     *         {@link ProductFlavour}
     */
    public ProductDefaults getProductDefaults() {

        // The second read under the lock ensures only one ProductDefaults is ever built per
        // flavour, even when several threads make the first call at once.
        Object result = this.productDefaults.get();
        if (result == null) {
            synchronized (this.productDefaults) {
                result = this.productDefaults.get();
                if (result == null) {
                    this.productDefaults.set(result = new ProductDefaults(this));
                }
            }
        }

        return result == this.productDefaults ? null : (ProductDefaults) result;
    }
}
