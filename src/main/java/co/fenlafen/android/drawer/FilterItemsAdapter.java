/*
 * Shows a tree of filter definitions in a RecyclerView, one level at a time, as a flat list of
 * rows, and edits a Filter as rows are toggled. updateContent must run first: it stores the
 * Filter, builds the root node from the definitions and shows the first layer. refreshDisplayList
 * refills the rows, either from the root or from a chosen node. Binding reads each row's checked
 * state from the Filter, and toggles write back to that same Filter before every row is redrawn.
 * Clicks on category and select rows go to the listener given at construction.
 */
package co.fenlafen.android.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.Filter.FilterDef;
import co.fenlafen.android.model.Filter.FilterDef.FilterType;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.FilterUtils;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterItemsAdapter extends RecyclerView.Adapter<FilterItemsAdapter.DisplayItemHolder> {
    /**
     * The rows currently shown; adapter positions index into this list, which is cleared and
     * refilled on each refresh.
     */
    private final List<FilterUtils.DisplayItem> mDisplayList = new ArrayList<>();
    private final ItemSelectionListener<FilterUtils.DisplayItem> mListener;
    /**
     * Set only by updateContent and used as the source for the top level when refreshDisplayList
     * gets null.
     */
    private FilterUtils.FilterDefNode mFilterDefRootNode;
    /**
     * Read and changed during binding without a null check, so updateContent must run before any
     * row is bound.
     */
    private Filter mFilter;
    /**
     * Drawable ids resolved once from theme attributes in the constructor and handed to every
     * holder on bind.
     */
    @DrawableRes
    private final int mSingleChoiceIndicator;
    @DrawableRes
    private final int mMultiChoiceIndicator;

    public FilterItemsAdapter(BaseActivity baseActivity, ItemSelectionListener<FilterUtils.DisplayItem> listener) {
        mListener = listener;
        mSingleChoiceIndicator = ViewUtils.getResource(baseActivity, android.R.attr.listChoiceIndicatorSingle);
        mMultiChoiceIndicator = ViewUtils.getResource(baseActivity, android.R.attr.listChoiceIndicatorMultiple);
    }

    @Override
    public int getItemCount() {
        return mDisplayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DisplayItemHolder holder, int position) {
        final FilterUtils.DisplayItem item = mDisplayList.get(position);
        final FilterDef filterDef = item.getItemDef().getFilterDef();
        boolean isContains = false;
        // A LOOKUP row counts as checked when the filter holds the whole definition; other rows
        // match the definition together with the row's own option.
        if (item.getType() == FilterType.LOOKUP) {
            isContains = mFilter.containsLookup(filterDef);
        } else {
            isContains = mFilter.contains(filterDef, item.getOption());
        }
        holder.populate(item, isContains, mSingleChoiceIndicator, mMultiChoiceIndicator, new FilterUtils.DisplayItemInteractionListener() {
            @Override
            public void onItemCheckStateChange(FilterUtils.DisplayItem item, boolean isChecked) {
                final FilterDef filterDef = item.getItemDef().getFilterDef();
                // Only CHECK rows (one option code added or removed as an extra) and LOOKUP rows
                // (whole definition) change the filter; any other type changes nothing but still
                // redraws.
                switch (item.getType()) {
                    case CHECK: {
                        String code = item.getOption().getCode();
                        if (isChecked) {
                            mFilter.addExtra(filterDef, code);
                        } else {
                            mFilter.rmExtra(filterDef, code);
                        }
                        break;
                    }
                    case LOOKUP: {
                        if (isChecked) {
                            mFilter.addLookup(filterDef);
                        } else {
                            mFilter.removeLookup(filterDef);
                        }
                        break;
                    }

                }
                // The check mark on screen is derived from mFilter at bind time, so rows must
                // rebind to show the new state.
                notifyDataSetChanged();
            }

            @Override
            public void onItemClick(FilterUtils.DisplayItem item) {
                mListener.onItemSelected(item);
            }
        });
    }

    @NonNull
    @Override
    public DisplayItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_display_item, parent, false);
        return new DisplayItemHolder(view);
    }

    /**
     * With null, each node in the first layer under the root becomes one row; with a node, its
     * rows come from fromParentDef. Either way the whole list is redrawn.
     */
    protected void refreshDisplayList(@Nullable FilterUtils.FilterDefNode nextDefNode) {
        mDisplayList.clear();
        if (nextDefNode == null) {
            List<FilterUtils.FilterDefNode> childDefs = FilterUtils.getFirstLayer(mFilterDefRootNode);
            for (FilterUtils.FilterDefNode defNode: childDefs) {
                mDisplayList.add(FilterUtils.DisplayItem.fromChildDef(defNode));
            }
        } else {
            mDisplayList.addAll(FilterUtils.DisplayItem.fromParentDef(nextDefNode));
        }
        this.notifyDataSetChanged();
    }

    /**
     * Replaces both the filter and the definition tree, and always resets the view to the top
     * level.
     */
    public void updateContent(@NonNull Filter filter, @Nullable List<FilterDef> filterDefs) {
        mFilter = filter;
        mFilterDefRootNode = FilterUtils.populateRelationships(filterDefs);
        refreshDisplayList(null);
    }

    static class DisplayItemHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView mCheckbox;
        private final TextView mDetails;
        private final View mArrow;

        public DisplayItemHolder(@NonNull View itemView) {
            super(itemView);
            mCheckbox = itemView.findViewById(R.id.filter_checkbox);
            mDetails = itemView.findViewById(R.id.filter_details);
            mArrow = itemView.findViewById(R.id.filter_arrow);
        }

        /**
         * The indicator follows the definition's filter type, not the row type: SELECT gets the
         * single-choice drawable, MULTI_SELECT and LOOKUP get the multi-choice one. A missing
         * definition or any other type gives 0, meaning no drawable.
         */
        private int getIndicatorId(FilterUtils.DisplayItem item, @DrawableRes int singleId, @DrawableRes int multiId) {
            if (item != null && item.getItemDef() != null && item.getItemDef().getFilterDef() != null) {
                switch (item.getItemDef().getFilterDef().getFilterTypeAsEnum()) {
                    case SELECT:
                        return singleId;
                    case MULTI_SELECT:
                    case LOOKUP:
                        return multiId;
                }
            }
            return 0;
        }

        public void populate(final FilterUtils.DisplayItem item, final boolean isChecked,
                             @DrawableRes int singleId, @DrawableRes int multiId, final FilterUtils.DisplayItemInteractionListener listener) {
            mCheckbox.setText(item.getTitle());
            mDetails.setText(item.getDetails());
            // For example, a CHECK row whose definition is SELECT shows the single-choice
            // indicator, through getIndicatorId.
            switch (item.getType()) {
                case CATEGORY:
                case MULTI_SELECT:
                case SELECT: {
                    ViewUtils.setVisibility(View.VISIBLE, mDetails, mArrow);
                    // The title stays shown, without a mark: holders are reused across row types,
                    // so a mark left over from a checkbox row is cleared here.
                    ViewUtils.setVisibility(View.VISIBLE, mCheckbox);
                    mCheckbox.setCheckMarkDrawable(0);
                    itemView.setOnClickListener(view -> listener.onItemClick(item));
                    break;
                }

                case LOOKUP:
                case CHECK: {
                    ViewUtils.setVisibility(View.GONE, mDetails, mArrow);
                    ViewUtils.setVisibility(View.VISIBLE, mCheckbox);
                    mCheckbox.setCheckMarkDrawable(getIndicatorId(item, singleId, multiId));
                    mCheckbox.setChecked(isChecked);
                    // The view is not toggled here. The inverted current state is sent to the
                    // callback, which updates the filter and triggers a rebind. For example, an
                    // unchecked CHECK row sends true, addExtra runs, and the rebind finds the code
                    // in the filter and shows the row checked.
                    itemView.setOnClickListener((view) -> {
                        listener.onItemCheckStateChange(item, !mCheckbox.isChecked());
                    });
                    break;
                }

                default:
                    ViewUtils.setVisibility(View.GONE, mCheckbox, mDetails, mArrow);
                    break;
            }
        }
    }
}
