package co.fenlafen.android.util;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import co.fenlafen.android.R;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.Lists;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import timber.log.Timber;

public class FilterUtils {

    /**
     * Interface parent should implement
     */
    public interface DrawerFilterable {
        /**
         * Opens filter drawer for specified listing type
         *
         * @param listDef List definition
         * @param marketMode Current market mode
         * @param listener listener notified of config changes made in the drawer
         */
        void openFilterDrawer(Lists.ListDef listDef, BaseSettings.MarketMode marketMode,
                              FilterUtils.ConfigChangeListener listener);
    }

    /**
     * Implement this to get notified of config changes that happened at the
     * {@link DrawerFilterable}
     */
    public interface ConfigChangeListener {
        /**
         * Called when filter drawer config was changed. Parent should refresh listings accordingly.
         *
         * @param configChange config changes that took place
         */
        void onConfigChanged(int configChange);
    }

    /**
     * Implement this in order to listen for {@link DisplayItem} changes.
     */
    public interface DisplayItemInteractionListener {
        /**
         * Called when a user explicitly checks/unchecks an item.
         *
         * @param item DisplayItem instance affected
         * @param isChecked new check status
         */
        void onItemCheckStateChange(DisplayItem item, boolean isChecked);
        /**
         * Called when a user clicks on a {@link DisplayItem} item to drill into its child hierarchy
         *
         * @param item DisplayItem instance
         */
        void onItemClick(DisplayItem item);
    }

    /**
     * Return a list of filter tags (as defined by {@link FilterTag}) based on a {@link Lists.ListDef}'s effective
     * main bounty type.
     *
     * @param listDef Lists.ListDef instance or {@code null}
     * @return a List of {@link FilterTag}
     */
    public static List<FilterTag> getFilterTagsBy(Lists.ListDef listDef) {
        // A missing list definition yields no tags, not null, so callers can iterate the result
        // directly.
        if (listDef == null) {
            return Collections.emptyList();
        }

        final Bounty.BountyType mainBountyType = listDef.getEffectiveMainBountyType();
        // Only classified listings get a tag, and it is always just FREE. Every other main bounty
        // type yields an empty list here.
        if (mainBountyType == Bounty.BountyType.CLASSIFIED) {
            return Collections.singletonList(FilterTag.FREE);
        }

        return Collections.emptyList();
    }

    /**
     * Takes a {@code FilterDef} node and determines a filter display definitions starting there. If
     * {@code rootFilterNode} itself has a filter definition term, it returns a {@code List} of itself,
     * otherwise, returns all its containing child definitions
     *
     * @param rootFilterNode node to start from, or {@code null}
     * @return the first layer of filter nodes to display
     */
    public static List<FilterDefNode> getFirstLayer(@Nullable FilterDefNode rootFilterNode) {
        if (rootFilterNode == null) {
            return Collections.emptyList();
        }

        // A null filterDef marks the synthetic root built by populateRelationships. That root is
        // skipped and its children are shown instead. The stored children list is returned as is,
        // so it is null when no child was added.
        final Filter.FilterDef rootFilterDef = FilterDefNode.filterDefOf(rootFilterNode);
        if (rootFilterDef == null) {
            return FilterDefNode.childrenOf(rootFilterNode);
        }

        return Collections.singletonList(rootFilterNode);
    }

    /**
     * Builds out a parent-child hierarchy so we can easily traverse the tree in our
     * presentation logic.
     *
     * @param filterDefs List of top-level, unrelated filter definitions
     * @return the very top filter def node
     */
    public static FilterDefNode populateRelationships(@Nullable List<Filter.FilterDef> filterDefs) {
        if (filterDefs == null) {
            return null;
        }

        // All nodes are created in a first pass so that a parent can be looked up in the second
        // pass, whatever its position in the list.
        final Map<String, FilterDefNode> nodeMap = new HashMap<>();
        for (Filter.FilterDef filterDef : filterDefs){
            nodeMap.put(filterDef.getId(), new FilterDefNode(filterDef));
        }

        // This synthetic root has no filterDef. getFirstLayer relies on that null to recognise it.
        final FilterDefNode root = new FilterDefNode(null);
        for (Filter.FilterDef filterDef : filterDefs){
            final FilterDefNode node = nodeMap.get(filterDef.getId());
            FilterDefNode parentNode;
            // LOOKUP filters always hang off the root, even when they carry a parentId.
            if (filterDef.getFilterTypeAsEnum() == Filter.FilterDef.FilterType.LOOKUP || StringUtils.isEmpty(filterDef.getParentId())) {
                parentNode = root;
            } else {
                // A non-empty parentId must match the id of a def in this same list. Otherwise
                // parentNode is null and the addChild call below throws.
                parentNode = nodeMap.get(filterDef.getParentId());
            }

            node.setParent(parentNode);
            parentNode.addChild(node);
        }

        Timber.d("!FILTER! populateRelationships after:");
        FilterDefNode.logTreeFrom(root, 0);

        // An empty input list leaves the root childless and returns null.
        if (root.getChildren() == null || root.getChildren().isEmpty()) {
            return null;
        }

        // A single top-level def is returned itself instead of the synthetic root. For A (no
        // parent) and B (parent A), A is returned. For A and C (both without parent), the root is
        // returned. The returned node's parent still points at the discarded root.
        if (root.getChildren().size() == 1) {
            // is actually a single root item
            return root.getChildren().get(0);
        }

        return root;
    }

    /**
     *
     * Filter tags will be used to determine which tags are shown to a user
     * for a particular effective main bounty type of a {@link Lists.ListDef}
     *
     */
    public enum FilterTag {
        FREE(R.string.lbl_free),
        WITH_PRICE_TAG(R.string.lbl_with_price_tag),
        WITH_FREE_DELIVERY(R.string.lbl_with_free_delivery);

        /**
         * String resource used as the display label of the tag.
         */
        @StringRes
        public final int labelResId;

        FilterTag(int labelResId) {
            this.labelResId = labelResId;
        }
    }

    /**
     * Recursive relation construct of {@code Filter.FilterDef}.
     *
     */
    @Data
    public static class FilterDefNode {
        // region fields
        // ----------------------------------------

        private final Filter.FilterDef filterDef;
        /**
         * Parent and child reference each other, so including either in the generated toString,
         * equals or hashCode would recurse without end.
         */
        @ToString.Exclude
        @EqualsAndHashCode.Exclude
        private FilterDefNode parent;
        @ToString.Exclude
        @EqualsAndHashCode.Exclude
        private List<FilterDefNode> children;

        // ----------------------------------------
        // endregion
        // region public methods
        // ----------------------------------------

        @Exclude
        public void addChild(final FilterDefNode child) {
            // Created lazily, so leaf nodes keep a null list. Readers check for null before
            // iterating.
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(child);
        }

        // ----------------------------------------
        // endregion
        // region private methods
        // ----------------------------------------

        static List<FilterDefNode> childrenOf(final FilterDefNode node) {
            return node.children;
        }

        static Filter.FilterDef filterDefOf(final FilterDefNode node) {
            return node.filterDef;
        }

        static void logTreeFrom(final FilterDefNode node, final int level) {
            node.logTree(level);
        }

        private void logTree(final int level) {
            // The marker is repeated level + 1 times. The root at level 0 prints ">>", and a
            // grandchild at level 2 prints ">>>>>>".
            Timber.d("!FILTER! %s %s", StringUtils.repeat(">>", level + 1), filterDef);
            if (getChildren() == null) {
                return;
            }

            for (final FilterDefNode child : getChildren()) {
                child.logTree(level + 1);
            }
        }

        // ----------------------------------------
        // endregion
    }

    /**
     * Represents a filter selection or a filter item with a default NONE
     * selection.
     *
     */
    @Data
    public static class DisplayItem {
        // region fields
        // ----------------------------------------

        private final String id;
        private final String title;
        private final Filter.FilterDef.FilterType type;
        private final FilterDefNode itemDef;
        private final Filter.FilterDef.FilterOption option;
        private String details;
        private boolean isChecked;

        // ----------------------------------------
        // endregion
        // region public methods
        // ----------------------------------------

        public static DisplayItem fromChildDef(final FilterDefNode filterDefNode) {
            // The node must carry a filterDef. Passing the synthetic root throws here.
            final Filter.FilterDef filterDef = FilterDefNode.filterDefOf(filterDefNode);
            final Filter.FilterDef.FilterType filterType = filterDef.getFilterTypeAsEnum();

            // Items built from definitions carry no option. A click on them drills into the node's
            // children.
            return new DisplayItem(
                    filterDef.getId(),
                    filterDef.getName(),
                    filterType,
                    filterDefNode,
                    null);
        }

        /**
         * A null node yields an empty list, not null.
         */
        public static List<DisplayItem> fromParentDef(@Nullable final FilterDefNode filterDefNode) {
            if (filterDefNode == null) {
                return Collections.emptyList();
            }

            final List<DisplayItem> items = new ArrayList<>();
            // Child definitions take precedence. Options are listed only for a leaf node, and a
            // leaf without options yields an empty list.
            if (filterDefNode.getChildren() != null) {
                filterDefNode.getChildren().forEach(node -> {
                    items.add(fromChildDef(node));
                });
            } else if (FilterDefNode.filterDefOf(filterDefNode).getOptions() != null) {
                for (Filter.FilterDef.FilterOption option : FilterDefNode.filterDefOf(filterDefNode).getOptions()) {
                    // Each option becomes a CHECK item keyed by the option code, and all of them
                    // share the same parent node.
                    items.add(new DisplayItem(option.getCode(),
                            option.getName(),
                            Filter.FilterDef.FilterType.CHECK,
                            filterDefNode,
                            option));
                }
            }

            return items;
        }

        // ----------------------------------------
        // endregion
    }
}
