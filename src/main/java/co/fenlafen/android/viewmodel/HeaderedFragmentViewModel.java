/*
 * Builds per-list header content (banners, matches and news) from three monitored Firebase
 * references, and keeps it in a LiveData map keyed by list-definition id. For logged-in users,
 * setupWith registers the three monitors. Each card list they deliver is written under a lock into
 * the HeaderData of the current list, and the map is then set again so observers fire. Matches are
 * first sorted by time and trimmed to a few before a chosen main match. Readers use getHeaderData
 * or observe the map, and checkContentLoadedState tells content not yet loaded apart from content
 * that is empty.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.bounty.BountyUtils;
import co.fenlafen.android.isports.ISports;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.service.BountyService;
import co.fenlafen.android.service.OpManager;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.ObjectUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class HeaderedFragmentViewModel extends ViewModel {

    /**
     * How many matches before the main one are kept.
     */
    private static final int OLD_MATCHES_TO_SHOW = 2;
    /**
     * Guards the read-modify-write of the cached map across monitor callbacks.
     */
    private final Object CACHE_LOCK = new Object();
    @NonNull
    private final MutableLiveData<Map<String, HeaderData>> headerDataCache = new MutableLiveData<>();

    public HeaderedFragmentViewModel() {
        // Seeded with an empty map so getValue returns a map from the start.
        headerDataCache.setValue(new HashMap<>());
    }

    /**
     * Returns the index of the first card whose match status counts as started, or -1 if there is
     * none. Every card must have a bounty here.
     */
    private int getLiveMatchIndex(@NonNull List<Card> cards) {
        for (int i = 0; i < cards.size(); i++) {
            final Bounty.MatchInfo matchInfo = cards.get(i).getBounty().getMatchInfo();
            if (matchInfo == null) {
                continue;
            }
            if (ISports.MatchStatus.asEnum(matchInfo.getStatus()).isStarted()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Prefers a live match. Otherwise it takes the first match in the future, or the first one
     * that started under a day ago, comparing against the current epoch seconds. If neither
     * exists, it returns the last index. For example, with now at 1,000,000, matches at 900,000
     * and 950,000 give index 1, because 950,000 is 50,000 s old, under 86,400.
     */
    private int getMainMatchIndex(@NonNull List<Card> cards) {
        int liveMatchIndex = getLiveMatchIndex(cards);
        // a live match overrides finding the next match.
        if (liveMatchIndex >= 0) {
            return liveMatchIndex;
        }

        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < cards.size(); i++) {
            // precondition: sorted by time.
            // find first match after now.
            final Bounty.MatchInfo matchInfo = cards.get(i).getBounty().getMatchInfo();
            if (matchInfo == null) {
                continue;
            }
            final long time = matchInfo.getMatchTime();
            if (now < time) {
                return i;
            }

            // a match that started less than a day ago still counts as the main match.
            final long bucketSeconds = 24 * 60 * 60;
            if ((now - time) < bucketSeconds) {
                return i;
            }
        }
        return cards.size() - 1;
    }

    private void markMainMatch(@Nullable Bounty.MatchInfo selected) {
        if (selected == null) {
            return;
        }
        selected.setMainMatch(true);
    }

    @NonNull
    private List<Card> processMatches(List<Card> cards) {
        if (cards == null || cards.isEmpty()) {
            return Collections.emptyList();
        }
        Collections.sort(cards, (lhs, rhs) -> {
            if (lhs == null || lhs.getBounty() == null || lhs.getBounty().getMatchInfo() == null) {
                return rhs == null || rhs.getBounty() == null || rhs.getBounty().getMatchInfo() == null ? 0 : 1;
            } else if (rhs == null || rhs.getBounty() == null ||
                    rhs.getBounty().getMatchInfo() == null) {
                return -1;
            }
            return Long.compare(lhs.getBounty().getMatchInfo().getMatchTime(),
                    rhs.getBounty().getMatchInfo().getMatchTime());
        });

        int mainIndex = getMainMatchIndex(cards);
        Timber.d("processMatches mainIndex=%s before size=%s", mainIndex, cards.size());
        // keep only OLD_MATCHES_TO_SHOW matches before the main one.
        if (mainIndex > OLD_MATCHES_TO_SHOW) {
            int toRemove = mainIndex - OLD_MATCHES_TO_SHOW;
            ListIterator<Card> iter = cards.listIterator();
            for (int removed = 0; iter.hasNext() && removed < toRemove; removed++) {
                iter.next();
                iter.remove();
            }
            mainIndex -= toRemove;
        }
        markMainMatch(cards.get(mainIndex).getBounty().getMatchInfo());
        Timber.d("processMatches after size=%s", cards.size());
        return cards;
    }

    /**
     * Does nothing when logged out. Otherwise it reuses the list's existing HeaderData, or a new
     * one, and replaces just the field for the given type. Null card lists are stored as empty
     * lists, and any other type throws.
     */
    private void saveToCache(@NonNull Lists.ListDef listDef, @Nullable List<Card> cards,
            @NonNull Bounty.BountyType bountyType) {
        if (!OpManager.isLoggedIn()) {
            return;
        }

        synchronized (CACHE_LOCK) {
            final Map<String, HeaderData> cache = ObjectUtil.firstNonNull(headerDataCache.getValue(),
                    new HashMap<>());
            final HeaderData headerData = ObjectUtil.firstNonNull(cache.get(listDef.getId()),
                    new HeaderData());

            switch (bountyType) {
                case BANNER:
                    headerData.setBanners(ObjectUtil.firstNonNull(cards, Collections.emptyList()));
                    break;
                case MATCH:
                    headerData.setMatches(processMatches(cards));
                    break;
                case NEWS:
                    headerData.setNews(ObjectUtil.firstNonNull(cards, Collections.emptyList()));
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Header not yet supporting bounty type:" + bountyType);
            }
            // make sure to always store it.
            cache.put(listDef.getId(), headerData);
            // setValue must run on the main thread. Setting the same map instance again still
            // notifies observers.
            headerDataCache.setValue(cache);
        }
    }

    @Nullable
    public HeaderData getHeaderData(@Nullable Lists.ListDef listDef) {
        return listDef == null || StringUtils.isEmpty(
                listDef.getId()) || getHeaderDataCache().getValue() == null ? null :
                getHeaderDataCache().getValue().get(listDef.getId());
    }

    public MutableLiveData<Map<String, HeaderData>> getHeaderDataCache() {
        return headerDataCache;
    }

    /**
     * Banners and news are filtered by the possible lists. The match predicate ignores the bounty
     * and accepts cards only when the current list is HOME. All three results are stored under the
     * current list's id.
     */
    public void setupWith(LifecycleOwner lifecycleOwner, @NonNull Lists.ListDef currentBountyList,
            @NonNull List<Lists.ListDef> possibleBountyLists) {
        if (!OpManager.isLoggedIn()) {
            return;
        }

        final BountyService bountyService = Services.get().getBountyService();
        BountyUtils.monitorCardsFilteredByListDefs(lifecycleOwner,
                bountyService.getCompanySpecialRef(Bounty.BountyType.BANNER), possibleBountyLists,
                cards -> saveToCache(currentBountyList, cards, Bounty.BountyType.BANNER));
        BountyUtils.monitorCardsFiltered(lifecycleOwner,
                bountyService.getCompanySpecialRef(Bounty.BountyType.MATCH),
                (bounty) -> currentBountyList.getTypeAsEnum() == Lists.ListType.HOME,
                cards -> saveToCache(currentBountyList, cards, Bounty.BountyType.MATCH));
        BountyUtils.monitorCardsFilteredByListDefs(lifecycleOwner,
                bountyService.getCompanySpecialRef(Bounty.BountyType.NEWS), possibleBountyLists,
                cards -> saveToCache(currentBountyList, cards, Bounty.BountyType.NEWS));
    }

    @Data
    public static class HeaderData {

        private List<Card> banners;
        private List<Card> matches;
        private List<Card> news;

        /**
         * Checks whether the content of the given bounty type has been set.
         *
         * @return <code>null</code> if the header data or the items of the type are not set yet,
         *         <code>true</code> if the items of the type are non-empty, <code>false</code> if
         *         they are empty. <code>false</code> always for unsupported types.
         */
        @Nullable
        public static Boolean checkContentLoadedState(@Nullable HeaderData headerData,
                @NonNull Bounty.BountyType type) {
            if (headerData == null) {
                return null; // nothing set yet.
            }

            switch (type) {
                case BANNER:
                    return headerData.getBanners() == null ? null : !headerData
                            .getBanners()
                            .isEmpty();
                case MATCH:
                    return headerData.getMatches() == null ? null : !headerData
                            .getMatches()
                            .isEmpty();
                case NEWS:
                    return headerData.getNews() == null ? null : !headerData
                            .getNews()
                            .isEmpty();
                default:
                    return false;
            }
        }
    }
}
