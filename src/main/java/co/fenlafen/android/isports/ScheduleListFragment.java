/*
 * Shows a football schedule as a list of matches, keeping only those where anyIsCurrentTeam
 * accepts the home or away team id, sorted by match time. The fragment supplies the network call,
 * and populateAdapter passes the response to the adapter's updateContent. That method filters and
 * sorts the matches, flags the first one that has not started yet, and reports its index to a
 * consumer that scrolls the list to it. Each holder binds the logos, names, league, status text
 * and scores, and bolds either the winning side or the whole flagged row. Tapping a row looks up
 * the match and opens its details screen, or shows a short message when no match is found.
 */
package co.fenlafen.android.isports;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static co.fenlafen.android.isports.ISportsUtils.anyIsCurrentTeam;
import static co.fenlafen.android.isports.ISportsUtils.debug;
import static co.fenlafen.android.isports.ISportsUtils.populateTeamLogo;
import static co.fenlafen.android.util.ViewUtils.populateOrHide;
import static co.fenlafen.android.util.ViewUtils.setTextViewsStyle;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyDetailsActivity;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.databinding.ScheduleListItemBinding;
import co.fenlafen.android.home.ApiHeaderRecyclerFragment;
import co.fenlafen.android.isports.ISports.MatchInfo;
import co.fenlafen.android.isports.ISports.MatchStatus;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ItemSelectionListener;
import co.fenlafen.android.util.LineSeparatorDecorator;
import co.fenlafen.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

import timber.log.Timber;

public class ScheduleListFragment extends ApiHeaderRecyclerFragment<ScheduleListFragment.ScheduleListAdapter, EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> {
    /**
     * Read back from the arguments in onCreate and may be null, in which case the title and the
     * empty-state message fall back to the not_available string.
     */
    protected Lists.ListDef mListDef;

    /**
     * Create new instance of this fragment
     */
    public static ScheduleListFragment newInstance(Lists.ListDef listDef) {
        ScheduleListFragment fragment = new ScheduleListFragment();

        Bundle bundle = new Bundle();
        // The list definition travels in the arguments bundle rather than a field, so the fragment
        // can restore it when the system recreates it; onCreate is where it is read back.
        BundleUtil.addListDefToBundle(bundle, listDef);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected ScheduleListAdapter createAdapter(Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> src) {
        // The consumer receives the index of the next match. The scroll is posted 300 ms later
        // rather than done at once, because updateContent calls the consumer before it calls
        // notifyDataSetChanged, so the new rows are not laid out yet.
        return new ScheduleListAdapter(this, index ->
                mRecyclerView.postDelayed(() -> {
                    try {
                        debug("Try scrolling to position: " + index);
                        // Only a LinearLayoutManager offers scrollToPositionWithOffset; with any
                        // other layout manager no scroll happens. An offset of 0 places the item
                        // at the top edge.
                        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                        }
                    } catch (Exception e) {
                        // A failed scroll is only logged, so the list stays usable without jumping
                        // to the next match.
                        Timber.e(e, "ISports Schedule - failed to scroll to index %s", index);
                    }
                }, 300));
    }

    @Override
    protected List<RecyclerView.ItemDecoration> getItemDecorations() {
        // The base class's decorations are copied so that appending the separator leaves its list
        // unchanged.
        List<RecyclerView.ItemDecoration> list = new ArrayList<>(super.getItemDecorations());
        list.add(new LineSeparatorDecorator(getContext()));
        return list;
    }

    @Override
    @NonNull
    protected Call<EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>>> getSource() {
        // The endpoint is fixed, so the list definition has no effect on which data is fetched.
        return Services.get().getISportsService().getFootballSchedule();
    }

    @Override
    public String getTitle() {
        return mListDef != null ? mListDef.getName() : getString(R.string.not_available);
    }

    @Override
    protected boolean hasHeader() {
        // The header is shown only in landscape; in portrait the list starts directly with
        // matches.
        return getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListDef = BundleUtil.getListDefFromBundle(getArguments());
    }

    @Override
    protected boolean populateAdapter(EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>> response) {
        // A null response becomes a null list, which updateContent treats as empty and answers
        // with false. It also answers false when filtering leaves nothing.
        return getAdapter().updateContent(response == null ? null : response.getData());
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(),
                mListDef != null ? mListDef.getEmptyListMsg() : getString(R.string.not_available),
                getString(R.string.empty_state_incoming_coaching_subtitle));
    }

    public static class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListHolder>  {
        private final Fragment mFragment;
        /**
         * Owned by the adapter and fully replaced on each updateContent call; holders read from it
         * by position.
         */
        private final List<MatchInfo> mDataItems = new ArrayList<>();
        private final LayoutInflater mLayoutInflater;
        /**
         * May be null; updateContent checks it before calling it.
         */
        private final BaseService.Consumer<Integer> mNextMatchIndexConsumer;

        public ScheduleListAdapter(@NonNull Fragment fragment, BaseService.Consumer<Integer> nextMatchIndexConsumer) {
            mFragment = fragment;
            mLayoutInflater = LayoutInflater.from(fragment.requireContext());
            mNextMatchIndexConsumer = nextMatchIndexConsumer;
        }

        @Override
        public int getItemCount() {
            return mDataItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ScheduleListHolder holder, int position) {
            holder.populate(mFragment, mDataItems.get(position));
        }

        @Override
        @NonNull
        public ScheduleListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every holder shares the single mListener defined below, which holds the fragment
            // needed to start the details screen.
            return new ScheduleListHolder(ScheduleListItemBinding.inflate(mLayoutInflater, parent, false), mListener);
        }

        /**
         * Rebuilds the list from scratch: it filters by team, sorts by time, flags the first match
         * at or after the current time and notifies the view. It returns whether any matches
         * remain.
         */
        public boolean updateContent(@Nullable List<MatchInfo> data) {
            mDataItems.clear();
            if (data != null) {
                for (MatchInfo matchInfo : data) {
                    if (anyIsCurrentTeam(matchInfo.getHomeId(), matchInfo.getAwayId())) {
                        mDataItems.add(matchInfo);
                    }
                }
            }
            // Sort by time first
            Collections.sort(mDataItems, (o1, o2) -> Long.compare(o1.getMatchTime(), o2.getMatchTime()));
            debug("ScheduleResult", TextUtils.join("\n", mDataItems));

            // The current time is converted to seconds because match times are compared as epoch
            // seconds. For example, with sorted times 100, 200 and 300 and now = 250, indices 0
            // and 1 are skipped, index 2 is flagged and the consumer receives 2. If every match is
            // in the past, no match is flagged and the consumer is not called.
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < mDataItems.size(); i++) {
                if (now > mDataItems.get(i).getMatchTime()) {
                    continue;
                }
                // The flag is set on the MatchInfo object itself; ScheduleListHolder.populate
                // reads it back through isNextMatch to choose the row style.
                mDataItems.get(i).setNextMatch(true);
                if (mNextMatchIndexConsumer != null) {
                    mNextMatchIndexConsumer.accept(i);
                }
                break;
            }

            notifyDataSetChanged();
            return !mDataItems.isEmpty();
        }

        private final ItemSelectionListener<MatchInfo> mListener = new ItemSelectionListener<MatchInfo>() {
            @Override
            public void onItemSelected(MatchInfo item) {
                // The lookup is bound to the view's lifecycle owner. The callback still checks the
                // context, because the fragment can be detached by the time the result arrives.
                ISportsUtils.findMatch(mFragment.getViewLifecycleOwner(), item.getMatchId(), result -> {
                    if (mFragment.getContext() == null) {
                        return;
                    }
                    if (result == null) {
                        Salute.info(mFragment.getContext(), R.string.msg_details_not_available).show();
                    } else {
                        BountyDetailsActivity.startActivity(mFragment.getContext(), result, DisplayContext.builder().build());
                    }
                });
            }
        };
    }

    public static class ScheduleListHolder extends RecyclerView.ViewHolder {
        private final ScheduleListItemBinding mBinding;
        private final ItemSelectionListener<MatchInfo> mListener;

        public ScheduleListHolder(ScheduleListItemBinding binding, ItemSelectionListener<MatchInfo> listener) {
            super(binding.getRoot());
            mBinding = binding;
            mListener = listener;
        }

        public void populate(Fragment fragment, MatchInfo item) {
            // The click listener is replaced on every bind, because holders are recycled and must
            // not keep a listener that refers to an earlier item.
            itemView.setOnClickListener(v -> mListener.onItemSelected(item));

            populateTeamLogo(fragment.getViewLifecycleOwner(), mBinding.scheduleTeam1Icon, item.getHomeId());
            populateTeamLogo(fragment.getViewLifecycleOwner(), mBinding.scheduleTeam2Icon, item.getAwayId());

            mBinding.scheduleTeam1Name.setText(item.getHomeName());
            mBinding.scheduleTeam2Name.setText(item.getAwayName());

            // The status decides below whether scores are shown and provides the combined status
            // and date text.
            MatchStatus status = MatchStatus.asEnum(item.getStatus());

            populateOrHide(mBinding.scheduleMatchLeagueTv, item.getLeagueName());
            populateOrHide(mBinding.scheduleMatchStateAndDateTv, status.toString(itemView.getContext(), item.getMatchTime()));

            // Each branch below sets the text of both scores, the visibility of the indicator and
            // the style of all six text views, so a recycled row never keeps bold text or scores
            // from a previous item.
            if (item.isNextMatch()) {
                ViewUtils.setVisibility(View.VISIBLE, mBinding.scheduleNextIndicator);
                setTextViewsStyle(Typeface.BOLD,
                        mBinding.scheduleTeam1Name,
                        mBinding.scheduleTeam2Name,
                        mBinding.scheduleTeam1Score,
                        mBinding.scheduleTeam2Score,
                        mBinding.scheduleMatchLeagueTv,
                        mBinding.scheduleMatchStateAndDateTv);
                // The next match has not started, so placeholders are shown instead of scores even
                // if the status reports one.
                mBinding.scheduleTeam1Score.setText(R.string.placeholder);
                mBinding.scheduleTeam2Score.setText(R.string.placeholder);
            } else {
                ViewUtils.setVisibility(View.GONE, mBinding.scheduleNextIndicator);
                // Only statuses marked hasScore show numbers. For example, a 2–1 result bolds the
                // home name and score and sets the away side to normal; 1–1 sets every field to
                // normal.
                if (status.hasScore) {
                    long score1 = item.getHomeScore();
                    long score2 = item.getAwayScore();
                    mBinding.scheduleTeam1Score.setText(String.valueOf(score1));
                    mBinding.scheduleTeam2Score.setText(String.valueOf(score2));

                    // Compare the score and bold the winning team
                    if (score1 > score2) {
                        setTextViewsStyle(Typeface.BOLD, mBinding.scheduleTeam1Name, mBinding.scheduleTeam1Score);
                        setTextViewsStyle(Typeface.NORMAL, mBinding.scheduleTeam2Name, mBinding.scheduleTeam2Score);
                    } else if (score1 < score2) {
                        setTextViewsStyle(Typeface.BOLD, mBinding.scheduleTeam2Name, mBinding.scheduleTeam2Score);
                        setTextViewsStyle(Typeface.NORMAL, mBinding.scheduleTeam1Name, mBinding.scheduleTeam1Score);
                    } else {
                        // Draw
                        setTextViewsStyle(Typeface.NORMAL, mBinding.scheduleTeam1Name, mBinding.scheduleTeam2Name,
                                mBinding.scheduleTeam1Score, mBinding.scheduleTeam2Score);
                    }

                    setTextViewsStyle(Typeface.NORMAL, mBinding.scheduleMatchLeagueTv, mBinding.scheduleMatchStateAndDateTv);
                } else {
                    // A status without a score gets placeholders and a normal style throughout,
                    // like a match that is neither next nor finished.
                    mBinding.scheduleTeam1Score.setText(R.string.placeholder);
                    mBinding.scheduleTeam2Score.setText(R.string.placeholder);

                    setTextViewsStyle(Typeface.NORMAL,
                            mBinding.scheduleTeam1Name,
                            mBinding.scheduleTeam2Name,
                            mBinding.scheduleTeam1Score,
                            mBinding.scheduleTeam2Score,
                            mBinding.scheduleMatchLeagueTv,
                            mBinding.scheduleMatchStateAndDateTv);
                }
            }
        }
    }
}
