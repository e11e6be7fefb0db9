/*
 * Keeps one merchant-and-product filter selection for the whole session in a single enum instance,
 * so every caller reads and changes the same state. Callers store a selection with init and drop
 * it with cleanup. getFilter turns any stored selection into a fresh Filter for the given market
 * mode and passes it to ObjectUtil.firstNonNull ahead of the caller's default.
 */
package co.fenlafen.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.User;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * Holds filter data that persists throughout the session. The
 * client determines whether these filter options are being used
 *
 */
public enum MarketFilter {
    INSTANCE;

    // region fields
    // --------------------------------

    public FilterData filterData;

    // --------------------------------
    // endregion

    // region public methods
    // --------------------------------

    public Filter getFilter(@Nullable final Filter defaultFilter, final BaseSettings.MarketMode marketMode) {
        // toFilter is only called when filterData is set, so after cleanup the converted argument
        // is always null.
        return ObjectUtil.firstNonNull(
                filterData == null ? null : filterData.toFilter(marketMode),
                defaultFilter);
    }

    public void init(@NonNull final FilterData filterData) {
        this.filterData = filterData;
    }

    public void cleanup() {
        filterData = null;
    }

    public boolean isEmpty() {
        // A stored FilterData with both merchant and product null still counts as empty here.
        return filterData == null ||
                (filterData.getMerchant() == null &&
                filterData.getProduct() == null);
    }

    // --------------------------------
    // endregion

    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    @Builder
    @Data
    public static class FilterData {
        private final User merchant;
        private final Bounty product;

        public Filter toFilter(final BaseSettings.MarketMode marketMode) {
            final Filter filter = new Filter();
            // A missing merchant or product becomes a null id rather than an error.
            filter.setMerchantId(merchant == null ? null : merchant.getId());
            filter.setProductId(product == null ? null : product.getId());
            // The mode is stored by its enum constant name, so marketMode must be non-null or this
            // line throws NullPointerException.
            filter.setMarketMode(marketMode.name());

            return filter;
        }
    }
}
