/*
 * RecyclerView adapter for cards that the host passes in, for example from search results.
 * updateContent replaces the list, keeping only cards that are valid after postParse. Row types,
 * view holders and binding all come from a CardAdapterHelper in LIST display mode.
 */
package co.fenlafen.android.card;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.SearchResults;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.util.CardAdapterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Cards handed in by the host (not read from the database); invalid cards are left out.
 */
public class CardsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final CardAdapterHelper helper;
    private final List<Card> cards = new ArrayList<>();

    public CardsListAdapter(BaseActivity activity, DisplayContext displayContext) {
        // The helper gets null for its second argument.
        helper = new CardAdapterHelper(activity, null, displayContext, Lists.DisplayMode.LIST);
    }

    /**
     * @return the number of cards shown
     */
    public int updateContent(List<Card> content) {
        // The list is cleared first, so null content leaves the adapter empty.
        cards.clear();
        if (content != null) {
            for (Card card : content) {
                if (card == null) continue;
                // postParse runs before the validity check. Five cards with one null and one
                // invalid give 3 shown and a return value of 3.
                card.postParse();
                if (card.isValid()) cards.add(card);
            }
        }
        // A full refresh, because the whole list is replaced each time.
        notifyDataSetChanged();
        return cards.size();
    }

    public void updateSearchResults(@Nullable SearchResults results) {
        // Null results, or results whose getCards() is null, empty the list.
        updateContent(results != null ? results.getCards() : null);
    }

    @Override
    public int getItemViewType(int position) {
        // The helper picks the row type from each card, and onCreateViewHolder gets that type
        // back.
        return helper.getItemViewType(cards.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return helper.getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        helper.populateViewHolder(holder, cards.get(position));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }
}
