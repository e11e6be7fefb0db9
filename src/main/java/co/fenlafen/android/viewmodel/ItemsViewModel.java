/*
 * Keeps a cache of card lists, one per list id, and publishes the whole map through LiveData.
 * fetchContent turns a page request into an offset and size for the bounty service and passes
 * onResult as the callback. onResult merges what comes back into that list's ListData under a
 * lock, then sets the map again so observers see it. ListData wraps each Bounty in a Card.
 */
package co.fenlafen.android.viewmodel;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.ListResult;
import co.fenlafen.android.service.BaseService;
import co.fenlafen.android.service.BountyService;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.util.ObjectUtil;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.Getter;
import timber.log.Timber;

public class ItemsViewModel extends ViewModel {

    private static final int PAGE_SIZE = 30;

    /**
     * Guards the read-modify-write of the published map in onResult, so two results that overlap
     * cannot drop each other's changes.
     */
    private final Object CACHE_LOCK = new Object();

    /**
     * The same map instance is changed and set again on each result, one entry per list id.
     */
    @Getter
    private final MutableLiveData<Map<String, ListData>> itemsListsData = new MutableLiveData<>();

    /**
     * Loads one page or reloads pages up to it: page 2 without refresh asks for offset 60, size
     * 30; page 2 with refreshAll asks for offset 0, size 60; page 0 with refreshAll still asks for
     * 30, because of the Math.max.
     */
    public Task<ListResult> fetchContent(String listId, Filter filter, Bounty.BountyType contentType, int page, boolean refreshAll) {
        BountyService bountyService = Services.get().getBountyService();
        String streamType = contentType.name();
        String streamFilter = "";
        int offset = refreshAll ? 0 : page * getPageSize();
        int size = (refreshAll ? Math.max(page, 1) : 1) * getPageSize();
        return bountyService.getList(streamType, streamFilter, filter, offset, size,
                (result) -> onResult(listId, result, refreshAll));
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    private void onResult(String listId, BaseService.Result<ListResult> result, boolean refreshAll) {
        // An error, missing data or an empty list all become an empty list, so the branches below
        // do not need null checks.
        List<Bounty> newContent = result == null || result.isError() || result.getData() == null || result.getData().getList() == null || result.getData().getList().isEmpty()
                ? new ArrayList<>()
                : result.getData().getList();
        synchronized (CACHE_LOCK) {
            Map<String, ListData> contentMap = ObjectUtil.firstNonNull(itemsListsData.getValue(), new HashMap<>());
            ListData itemList = ObjectUtil.firstNonNull(contentMap.get(listId), new ListData());
            // If we shouldn't append existing items clear them
            if (refreshAll) itemList.reset();
            // Append if we received any new items
            if (!newContent.isEmpty()) {
                // getData() cannot be null here, because a non-empty newContent can only come from
                // it.
                Timber.d("onResult refreshAll=%s  cacheSize=%s newTotalCount=%s", refreshAll, itemList.items.size(), result.getData().getTotalCount());
                contentMap.put(listId, itemList.append(newContent));
            } else { // No new items received
                Timber.d("onResult refreshAll=%s cacheSize=%s newSize=%s", refreshAll, itemList.items.size(), 0);
                // Each path stores an entry for listId, so observers get the list even when a
                // fetch brings nothing new.
                if (!itemList.isEmpty()) contentMap.put(listId, itemList);
                else contentMap.put(listId, itemList.reset());
            }
            // LiveData.setValue must run on the main thread, so onResult has to be called there.
            itemsListsData.setValue(contentMap);
        }
    }

    /* Static Inner Classes */

    @Data
    public static class ListData {
        @Getter
        private final List<Card> items = new ArrayList<>();

        public ListData reset() {
            items.clear();
            return this;
        }

        /**
         * Adds one new Card per Bounty after the existing items and returns this, so onResult can
         * store the result of the call directly.
         */
        public ListData append(@Nullable List<Bounty> bounties) {
            if (bounties != null && !bounties.isEmpty()) {
                for (Bounty bounty : bounties) {
                    Card card = new Card();
                    card.setBounty(bounty);
                    items.add(card);
                }
            }
            return this;
        }

        public boolean isEmpty() {
            return this.items.isEmpty();
        }
    }
}
