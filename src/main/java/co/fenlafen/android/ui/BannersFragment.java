/*
 * Shows banner cards in a ViewPager that moves forward on its own every five seconds and wraps
 * around. The cards go into the fragment arguments as strings and are read back in onCreate.
 * onViewCreated builds the adapter and calls refresh, and updateContent replaces the list and
 * calls refresh again. With more than one banner, refresh adds a copy of the first banner at the
 * end of the pages. When the pager lands on that copy it jumps back to page 0 without animation,
 * so the loop looks endless. The circle indicator counts only the real banners.
 */
package co.fenlafen.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.util.Updatable;
import co.fenlafen.android.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Banners fragment.
 */
public class BannersFragment extends Fragment implements Updatable<List<Card>> {

    private static final String EXTRA_BANNERS = "EXTRA_BANNERS";
    /**
     * Delay in milliseconds between automatic page switches.
     */
    private static final long AUTO_SWITCH_INTERVAL = 5000;

    /**
     * Only the real banners; the extra looping page lives only in the adapter's list.
     */
    private final List<Card> mBannersList = new ArrayList<>();
    private CircleIndicator mCircleIndicator;
    BannersPagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Runs on the main thread, because the switch runnable and the jump back to page 0 touch the
     * ViewPager.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mSwitchRunnable;
    private ViewPager mViewPager;

    /**
     * Create new banners fragment.
     *
     * @param bannersList the banners to display
     * @return the new {@link BannersFragment} instance
     */
    public static BannersFragment newInstance(@NonNull final List<Card> bannersList) {
        final BannersFragment f = new BannersFragment();
        final Bundle arguments = new Bundle();

        // The cards are turned into strings so the list survives in the arguments Bundle when the
        // fragment is recreated.
        arguments.putCharSequenceArrayList(EXTRA_BANNERS, BundleUtil.toStringArray(bannersList));
        f.setArguments(arguments);

        return f;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBannersList.clear();
        // The arguments are only set by newInstance; a fragment built any other way has null
        // arguments and this line throws.
        mBannersList.addAll(BundleUtil.fromStringArray(getArguments()
                .getCharSequenceArrayList(EXTRA_BANNERS), Card.class));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_banners_layout, container, false);

        mViewPager = v.findViewById(R.id.banners_view_pager);
        mCircleIndicator = v.findViewById(R.id.banners_circle_indicator);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new BannersPagerAdapter(requireActivity(),
                LayoutInflater.from(requireContext()), mCircleIndicator);
        mViewPager.setAdapter(mAdapter);
        // Slows the pager's smooth scroll to 800 ms for each automatic or programmatic page
        // change.
        ViewUtils.updateViewPagerScrollDuration(mViewPager, 800);

        refresh();
    }

    private void refresh() {
        // updateContent can run before the view exists; the list is then only stored, and
        // onViewCreated refreshes it later.
        if (mViewPager == null || mAdapter == null) {
            return;
        }

        // Dropping the old listener keeps a single listener on the pager, so page changes are not
        // handled and rescheduled more than once.
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }

        final int initialSize = mBannersList.size();
        // The pages are a copy, so mBannersList keeps only the real banners however often this
        // runs (a recreated view runs it again).
        final List<Card> pages = new ArrayList<>(mBannersList);

        if (initialSize > 1) {
            // Example: banners A, B, C give pages A, B, C, A with newSize 4, while initialSize
            // stays 3.
            pages.add(pages.get(0));//append the first banner to the end
            final int newSize = pages.size();

            // The indicator gets initialSize dots, so the copied page never adds a dot.
            mCircleIndicator.createIndicators(initialSize, mViewPager.getCurrentItem());

            mSwitchRunnable = () -> {
                if (mViewPager == null) {
                    return;
                }
                final int currentItem = mViewPager.getCurrentItem();
                // From page 2, (2 + 1) % 4 = 3 scrolls onto the copy of A; the modulo only returns
                // 0 if the timer fires while page 3 is still showing.
                final int nextItem = (currentItem + 1) % newSize;

                mViewPager.setCurrentItem(nextItem, true);
            };

            mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Position 3 in the example is the copy. After 400 ms, once the scroll has
                    // ended, the pager jumps to page 0, which shows the same banner. That jump
                    // calls this method again with 0, which moves the indicator.
                    if (position >= initialSize) {
                        mHandler.postDelayed(() ->
                                mViewPager.setCurrentItem(0, false), 400);
                    } else {
                        mCircleIndicator.animatePageSelected(position);
                    }
                    // Removing before posting keeps one pending switch, so a manual swipe also
                    // restarts the five-second wait.
                    mHandler.removeCallbacks(mSwitchRunnable);
                    mHandler.postDelayed(mSwitchRunnable, AUTO_SWITCH_INTERVAL);
                }
            };
            mViewPager.addOnPageChangeListener(mPageChangeListener);
            mHandler.postDelayed(mSwitchRunnable, AUTO_SWITCH_INTERVAL);
            // When the fragment's view is destroyed, every pending switch and jump is dropped, so
            // none run against a destroyed pager.
            getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                private void onDestroy() {
                    mHandler.removeCallbacksAndMessages(null);
                }
            });
        }

        // With zero or one banner the pages are a plain copy and nothing is scheduled, so the
        // pager stays still.
        mAdapter.updateContent(pages);
    }

    @Override
    public void updateContent(@NonNull List<Card> newCardList) {
        // An empty update is ignored and the current banners stay on screen.
        if (newCardList.isEmpty()) {
            return;
        }

        // Pending switches and jumps from the old list are cancelled; refresh posts a new switch
        // if there is more than one banner.
        mHandler.removeCallbacksAndMessages(null);

        mBannersList.clear();
        mBannersList.addAll(newCardList);
        refresh();
    }

    /**
     * Banners pager adapter.
     */
    public static class BannersPagerAdapter extends PagerAdapter {

        /**
         * The pages as given to updateContent, including the looping copy when there is one.
         */
        private final List<Card> mBannersList = new ArrayList<>();
        private final CircleIndicator mCircleIndicator;
        private final LayoutInflater mLayoutInflater;
        private final FragmentActivity mActivity;

        public BannersPagerAdapter(final FragmentActivity activity,
                                   final LayoutInflater layoutInflater,
                                   final CircleIndicator circleIndicator) {
            mActivity = activity;
            mLayoutInflater = layoutInflater;
            mCircleIndicator = circleIndicator;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mBannersList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Keeps an existing page view after notifyDataSetChanged when its tagged card is still
            // in the list, at that card's first index; any other view is rebuilt.
            if (!(object instanceof View)) {
                return POSITION_NONE;
            }
            final View view = (View) object;
            final Object data = view.getTag();

            if (!(data instanceof Card)) {
                return POSITION_NONE;
            }
            final int index = mBannersList.indexOf(data);

            return index >= 0 ? index : POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The banner item layout's root must be a RoundedImageView, or this cast throws.
            final ImageView listItemView = (RoundedImageView) mLayoutInflater.inflate(R.layout.banners_list_item,
                    container, false);
            final Card card = mBannersList.get(position);
            final Bounty bounty = card.getBounty();

            ViewUtils.displayAttachmentsPreview(listItemView, bounty);
            listItemView.setOnClickListener(v -> BountyUtils.handleBountyTap(mActivity, bounty));
            // The card tag is what getItemPosition uses to match this view after an update.
            listItemView.setTag(card);
            container.addView(listItemView, 0);

            return listItemView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        public void updateContent(@NonNull List<Card> cardList) {
            mBannersList.clear();
            mBannersList.addAll(cardList);

            // Dots are shown only when there are at least two pages, which after refresh means at
            // least two real banners.
            mCircleIndicator.setVisibility(mBannersList.size() > 1 ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
        }
    }
}
