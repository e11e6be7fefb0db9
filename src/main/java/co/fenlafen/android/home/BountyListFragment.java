package co.fenlafen.android.home;

import androidx.fragment.app.Fragment;

import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.model.Lists;

/**
 * The bounties of a company list (such as my bookmarks), from the server.
 */
public class BountyListFragment extends ItemsListFragment {
    public static Fragment newInstance(Lists.ListDef listDef, DisplayContext displayContext) {
        return withArguments(new BountyListFragment(), listDef, displayContext);
    }
}
