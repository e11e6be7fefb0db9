/*
 * Shows one fragment on a screen of its own, chosen by the name of a Content constant passed in
 * the intent. The static starters put that name and any arguments, such as a list definition or a
 * cart id and promotion code, into the extras. onCreate reads the name back and sets the title
 * from the constant or from the list's name. On first creation it asks the constant to build its
 * fragment from the same extras. On re-creation the fragment manager restores the fragment, so
 * none is added again.
 */
package co.fenlafen.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenlafen.android.R;
import co.fenlafen.android.card.DisplayContext;
import co.fenlafen.android.card.DisplayLocation;
import co.fenlafen.android.groups.GroupsFragment;
import co.fenlafen.android.home.ItemsListFragment;
import co.fenlafen.android.home.MySentFragment;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.shop.ShoppingCartFragment;
import co.fenlafen.android.ui.BaseActivity;
import co.fenlafen.android.ui.ListManager;

/**
 * A screen with one content fragment.
 */
public class SingleFragActivity extends BaseActivity {
    /**
     * Extra key holding Content.name(); onCreate parses it with valueOf, so callers must store
     * exactly these names.
     */
    private static final String CONTENT = "content";
    /** Request code of the cart (MainActivity opens the market tab when shopping continues). */
    public static final int REQ_CART = 33;

    public static void startWithContent(Context context, Content content) {
        Intent intent = new Intent(context, SingleFragActivity.class).putExtra(CONTENT, content.name());
        // Starting an activity from a non-activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A company list (named by an action "list://{id}") on a screen of its own.
     */
    public static void startWithList(Activity activity, Lists.ListDef listDef) {
        Bundle args = new Bundle();
        BundleUtil.addListDefToBundle(args, listDef);
        activity.startActivity(new Intent(activity, SingleFragActivity.class).putExtra(CONTENT, Content.LIST.name())
                .putExtras(args));
    }

    /**
     * My cart (with the promotion code, if any), for a result.
     */
    public static void startCartForResult(Activity activity, String cartId, @Nullable String promoCode) {
        Intent intent = new Intent(activity, SingleFragActivity.class).putExtra(CONTENT, Content.CART.name());
        Bundle args = new Bundle();
        BundleUtil.putExtraString(args, cartId);
        // The cart id goes in the default slot and the promotion code in slot 1; Content.create
        // reads them back from the same slots.
        BundleUtil.putExtraString(args, 1, promoCode);
        intent.putExtras(args);
        activity.startActivityForResult(intent, REQ_CART);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        initActionBar(true, true);
        // valueOf throws when the extra is missing or is not a constant's name, so this screen
        // must be opened through the static starters.
        Content content = Content.valueOf(getIntent().getStringExtra(CONTENT));
        setScreenTitle(content.title);
        Lists.ListDef listDef = BundleUtil.getListDefFromBundle(getIntent().getExtras());
        // A list's own name replaces the constant's title; LIST has title 0 and depends on this.
        if (listDef != null) setScreenTitle(listDef.getName());
        // Only on first creation: after re-creation the restored fragment stays, and replacing it
        // would lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_fragment_containers, content.create(getIntent().getExtras()))
                    .commitNow();
        }
    }

    public enum Content {
        DEALS(R.string.lbl_deals),
        SENT(R.string.lbl_my_bounties),
        GROUPS(R.string.lbl_groups),
        CART(R.string.lbl_cart),
        /**
         * 0 stands for no title resource; the list definition's name is shown instead.
         */
        LIST(0);

        final int title;

        Content(int title) {
            this.title = title;
        }

        Fragment create(Bundle extras) {
            switch (this) {
                case DEALS:
                    // DEALS gets no list from the extras; it builds a definition whose id is
                    // "DEALS" and whose main bounty type is DEAL.
                    Lists.ListDef deals = new Lists.ListDef();
                    deals.setId(name());
                    deals.setMainBountyType(Bounty.BountyType.DEAL.name());
                    return ItemsListFragment.newInstance(deals,
                            DisplayContext.builder().location(DisplayLocation.LIST_DEF).build());
                case SENT:
                    return new MySentFragment();
                case GROUPS:
                    return new GroupsFragment();
                case LIST:
                    return ListManager.setupFragment(BundleUtil.getListDefFromBundle(extras),
                            DisplayContext.builder().location(DisplayLocation.LIST_DEF).build());
                // default covers only CART, since every other constant has its own case; it reads
                // the cart id and promotion code from the extras.
                default:
                    return ShoppingCartFragment.newInstance(BundleUtil.getExtraString(extras),
                            BundleUtil.getExtraString(extras, 1));
            }
        }
    }
}
