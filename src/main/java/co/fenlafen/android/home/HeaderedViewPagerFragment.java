/*
 * Builds a tabbed pager with one applicant-response page per ApplicantsViewModel.ContentType,
 * followed by one schedule page per SCHEDULE list in the current user's settings. Pages and titles
 * are two parallel lists, rebuilt on each onViewCreated and read by the pager adapter by position,
 * so they must stay the same length and order. TabLayout takes its tab labels from the adapter's
 * page titles.
 */
package co.fenlafen.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.fenlafen.android.R;
import co.fenlafen.android.isports.ScheduleListFragment;
import co.fenlafen.android.jobs.ResponseListDataFragment;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.BundleUtil;
import co.fenlafen.android.viewmodel.ApplicantsViewModel;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of lists: the applicants by status, then the company's schedule lists.
 */
public class HeaderedViewPagerFragment extends Fragment {

    /**
     * The list definition travels in the arguments bundle, which Android keeps across fragment
     * recreation.
     */
    public static Fragment newInstance(Lists.ListDef listDef) {
        HeaderedViewPagerFragment fragment = new HeaderedViewPagerFragment();
        Bundle args = new Bundle();
        BundleUtil.addListDefToBundle(args, listDef);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Indexed by ContentType ordinal, so the array needs at least as many entries as ContentType
     * has constants, in declaration order; otherwise addPages throws.
     */
    private static final int[] APPLICANT_TITLES = {R.string.lbl_pending, R.string.lbl_rejected,
            R.string.lbl_accepted, R.string.lbl_all};

    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    private void addPages() {
        for (ApplicantsViewModel.ContentType type : ApplicantsViewModel.ContentType.values()) {
            pages.add(ResponseListDataFragment.newInstance(type));
            titles.add(getString(APPLICANT_TITLES[type.ordinal()]));
        }
        Settings settings = Services.get().getUserService().getSettings();
        // With no settings, or no lists, only the applicant pages are shown.
        if (settings != null && settings.getLists() != null) {
            for (Lists.ListDef listDef : settings.getLists()) {
                if (listDef.getTypeAsEnum() == Lists.ListType.SCHEDULE) {
                    pages.add(ScheduleListFragment.newInstance(listDef));
                    titles.add(listDef.getName());
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_headered_view_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lists are fields that outlive the view, so clearing them first stops a second
        // onViewCreated from doubling the tabs.
        pages.clear();
        titles.clear();
        addPages();
        ViewPager pager = view.findViewById(R.id.headered_view_pager);
        // Keeping every page alive means switching tabs never recreates a list; for example, four
        // applicant pages and two schedule lists give a limit of six.
        pager.setOffscreenPageLimit(pages.size());
        // With this behaviour only the selected page is resumed; the other pages stay started.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        TabLayout tabs = view.findViewById(R.id.headered_tabs);
        tabs.setupWithViewPager(pager);
    }
}
