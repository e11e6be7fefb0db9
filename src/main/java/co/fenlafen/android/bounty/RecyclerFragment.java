/*
 * Base list fragment whose layout holds a RecyclerView, a progress view and an empty state with an
 * icon and a button. Subclasses supply the icon, the button text and the button's action, and call
 * showProgress and updateEmptyState after the view exists. The host listener is found once, on
 * attach.
 */
package co.fenlafen.android.bounty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;

/**
 * A list with progress and an empty state with a button; its host is told of the list's data.
 */
public abstract class RecyclerFragment extends Fragment {
    protected RecyclerView mRecyclerView;
    /**
     * After onAttach this is never null: the hosting context is tried first, then the parent
     * fragment, and otherwise an object that ignores every call.
     */
    protected OnRecyclerFragmentActionListener mOnRecyclerFragmentActionListener;
    private View mProgress;
    private View mEmptyState;

    @DrawableRes
    protected abstract int getEmptyStateIconResId();

    @StringRes
    protected abstract int getButtonTextResId();

    protected abstract void onEmptyStateButtonClick();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is checked before the parent fragment, so an activity that implements the
        // listener wins over a parent fragment that does too.
        mOnRecyclerFragmentActionListener = context instanceof OnRecyclerFragmentActionListener
                ? (OnRecyclerFragmentActionListener) context
                : getParentFragment() instanceof OnRecyclerFragmentActionListener
                ? (OnRecyclerFragmentActionListener) getParentFragment()
                : new OnRecyclerFragmentActionListener() {
                    @Override
                    public void onEmptyButtonClicked(int listId) {
                    }

                    @Override
                    public void onDataChanged(int listId, int count) {
                    }
                };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_recycler, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mProgress = view.findViewById(R.id.list_progress);
        mEmptyState = view.findViewById(R.id.recycler_empty_state);
        ((ImageView) view.findViewById(R.id.recycler_empty_icon)).setImageResource(getEmptyStateIconResId());
        Button button = view.findViewById(R.id.recycler_empty_button);
        button.setText(getButtonTextResId());
        button.setOnClickListener(v -> onEmptyStateButtonClick());
        // The empty state starts hidden and the list keeps its layout visibility until
        // updateEmptyState is first called.
        mEmptyState.setVisibility(View.GONE);
    }

    /**
     * The view fields are set only in onViewCreated, so calling this or updateEmptyState earlier
     * throws.
     */
    protected void showProgress(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void updateEmptyState(boolean isEmpty) {
        // The list and the empty state are always shown opposite to each other.
        mEmptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }


    /**
     * A host can implement this to hear about the empty-state button and about changes in a list's
     * item count, each keyed by an int list id.
     */
    public interface OnRecyclerFragmentActionListener {
        void onEmptyButtonClicked(int listId);

        void onDataChanged(int listId, int count);
    }
}
