/*
 * Builds and drives the start-side navigation drawer of MainActivity. create wires a toggle to the
 * toolbar, fills the header from the signed-in user, fills the entry list from getItemDefs, and
 * reopens the drawer if saveInstanceState had recorded it open. Each row closes the drawer and
 * then goes through the static navigation and handle methods, which other screens can call without
 * a drawer. A DrawerInteractionHelper, when given, is asked first whether it takes a route, and
 * the route's own screen starts only if it does not.
 */
package co.fenlafen.android.drawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import co.fenlafen.android.R;
import co.fenlafen.android.bounty.BaseCreateActivity;
import co.fenlafen.android.groups.CreateGroupActivity;
import co.fenlafen.android.home.MainActivity;
import co.fenlafen.android.home.MainPart;
import co.fenlafen.android.model.BaseSettings;
import co.fenlafen.android.model.Lists;
import co.fenlafen.android.model.Settings;
import co.fenlafen.android.model.User;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.routing.SentItemsRoute;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.ListManager;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.SingleFragActivity;
import co.fenlafen.android.util.ViewUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseUser;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The main screen's navigation drawer: the signed-in user in the header, the built-in entries and
 * the company's custom ones, and a footer line (the app update's).
 */
public class AppDrawer implements OnDrawerNavigation {
    /**
     * Bundle key under which saveInstanceState records whether the drawer is open; create reads it
     * back.
     */
    private static final String OPEN_KEY = "drawer_open";

    private final MainActivity activity;
    private final DrawerLayout drawerLayout;
    /**
     * May be null; then custom routes and the sent list always start their own screens.
     */
    private final OnDrawerNavigation.DrawerInteractionHelper helper;
    private final Header header;
    private final Drawer drawer;
    private final LinearLayout items;

    private AppDrawer(MainActivity activity, Toolbar toolbar, DrawerInteractionHelper helper) {
        this.activity = activity;
        this.helper = helper;
        // The views come from the activity's current layout, so its content view must be set
        // before construction.
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        header = new Header(activity.findViewById(R.id.drawer_header));
        drawer = new Drawer(activity.findViewById(R.id.drawer_footer));
        items = activity.findViewById(R.id.drawer_items);
        // Without a toolbar, no toggle icon is wired to the drawer.
        if (toolbar != null) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                    R.string.lbl_open_drawer, R.string.close_lbl);
            drawerLayout.addDrawerListener(toggle);
            // syncState sets the toggle icon to match whether the drawer is open right now.
            toggle.syncState();
        }
    }

    public static AppDrawer create(MainActivity activity, Toolbar toolbar, FirebaseUser user,
                                   @Nullable Bundle savedInstanceState, DrawerInteractionHelper helper) {
        AppDrawer appDrawer = new AppDrawer(activity, toolbar, helper);
        // The header is filled first; rebuild reads the settings at this moment, so entries added
        // to the settings later appear only after another rebuild.
        appDrawer.on(user);
        appDrawer.rebuild();
        if (savedInstanceState != null && savedInstanceState.getBoolean(OPEN_KEY)) {
            // Passing false opens it without animation, so the restored drawer is already open
            // when the screen appears.
            appDrawer.drawerLayout.openDrawer(Gravity.START, false);
        }
        return appDrawer;
    }

    public Header getHeader() {
        return header;
    }

    public Drawer getDrawer() {
        return drawer;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * A DrawerLayout lock mode, such as LOCK_MODE_LOCKED_CLOSED or LOCK_MODE_UNLOCKED.
     */
    public void setDrawerLockMode(int lockMode) {
        // Only the start-side drawer is affected; the end-side filter drawer keeps its own mode.
        drawerLayout.setDrawerLockMode(lockMode, Gravity.START);
    }

    /**
     * The entries: the built-in ones, then the company's custom ones.
     */
    public static List<ItemDef> getItemDefs(@Nullable Settings settings) {
        // Built-ins follow the enum order. CUSTOM is skipped because it only stands for settings
        // entries. For example, settings with two nav defs, one of them with an empty action, give
        // the seven built-ins and then one custom entry: eight in all.
        List<ItemDef> defs = new ArrayList<>();
        for (DrawerItem item : DrawerItem.values()) {
            if (item != DrawerItem.CUSTOM) defs.add(new ItemDef(item, null));
        }
        if (settings != null) {
            for (BaseSettings.NavItemDef custom : settings.getNavItemDefs()) {
                if (StringUtils.isNotEmpty(custom.getAction())) defs.add(new ItemDef(DrawerItem.CUSTOM, custom));
            }
        }
        return defs;
    }

    public void rebuild() {
        // Clearing first lets rebuild run again without doubling the rows.
        items.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (ItemDef def : getItemDefs(Services.get().getUserService().getSettings())) {
            TextView row = (TextView) inflater.inflate(R.layout.drawer_item, items, false);
            // Custom rows show only their settings label and get no icon.
            if (def.getItem() == DrawerItem.CUSTOM) {
                row.setText(def.getCustom().getLabel());
            } else {
                row.setText(def.getItem().label);
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        new IconicsDrawable(activity, def.getItem().icon).sizeDp(24), null, null, null);
            }
            row.setOnClickListener(v -> {
                // The drawer starts closing before the selected action runs.
                closeDrawer();
                // Built-in entries have no custom part, so their effective action is "" and they
                // go to onItemSelected.
                if (StringUtils.isNotEmpty(def.getEffectiveAction())) onCustomSelected(def.getEffectiveAction());
                else onItemSelected(def.getItem());
            });
            items.addView(row);
        }
    }

    /**
     * The header shows the user.
     */
    public void on(FirebaseUser user) {
        // The header is updated on the UI thread, so on can be called from any thread.
        activity.runOnUiThread(() -> {
            User me = Services.get().getUserService().getMyUser();
            // Before the app's own profile is loaded, a temporary User carrying only the Firebase
            // display name is shown; with neither, null goes to populateUser.
            if (me == null && user != null) {
                me = new User();
                me.setName(user.getDisplayName());
            }
            ViewUtils.populateUser(me, header.name, header.avatar);
        });
    }

    public Bundle saveInstanceState(Bundle outState) {
        // Read back by create under OPEN_KEY.
        outState.putBoolean(OPEN_KEY, isDrawerOpen());
        return outState;
    }

    @Override
    public void onCustomSelected(String action) {
        // A new navigation object per call; it holds no state of its own, so nothing is kept
        // between clicks.
        navigation(activity, helper).onCustomSelected(action);
    }

    @Override
    public void onItemSelected(DrawerItem item) {
        navigation(activity, helper).onItemSelected(item);
    }

    /**
     * What the entries do, from the drawer or from My Hub: custom actions open their list or are
     * routed (in place when the host can), built-in entries open their screens.
     */
    public static OnDrawerNavigation navigation(Activity activity, @Nullable DrawerInteractionHelper helper) {
        return new OnDrawerNavigation() {
            @Override
            public void onCustomSelected(String action) {
                // Both are resolved first, but a matching list always wins over a route.
                Lists.ListDef listDef = ListManager.getListDefFromAction(activity, action);
                Route route = new Router(activity).getRoute(action);
                if (listDef != null) {
                    SingleFragActivity.startWithList(activity, listDef);
                } else if (route == null) {
                    Salute.warn(activity, activity.getString(R.string.lbl_failed_to_handle_frm, action), Toast.LENGTH_LONG).show();
                } else if (helper == null || !helper.canHandleRoute(route)) {
                    route.startActivity();
                }
            }

            @Override
            public void onItemSelected(DrawerItem item) {
                handle(activity, item, helper);
            }
        };
    }

    /**
     * What a built-in entry does, from the drawer or from My Hub.
     */
    static void handle(Activity activity, DrawerItem item, @Nullable DrawerInteractionHelper helper) {
        switch (item) {
            case NEW:
                BaseCreateActivity.handleCreateClick(activity, null, 1);
                break;
            case CHATS:
                // Chats open through a new MainActivity intent on the CHATS part, never through
                // the helper.
                activity.startActivity(MainActivity.newIntent(activity, null, MainPart.CHATS));
                break;
            case SENT:
                SentItemsRoute sent = new SentItemsRoute(activity);
                // Same rule as custom routes: the standalone sent screen starts only when there is
                // no helper or the helper declines the route.
                if (helper == null || !helper.canHandleRoute(sent)) sent.startStandalone();
                break;
            case GROUPS:
                SingleFragActivity.startWithContent(activity, SingleFragActivity.Content.GROUPS);
                break;
            case CREATE_GROUP:
                CreateGroupActivity.createGroup(activity);
                break;
            case INVITE:
                // The invite text is built from the app name and the share link base;
                // createChooser lets the user pick the app that sends it.
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.msg_invite_friends,
                                activity.getString(R.string.app_name), activity.getString(R.string.share_link_base)));
                activity.startActivity(Intent.createChooser(share, null));
                break;
            case REFERRAL_CODE:
                // With allowEmptyInput false the dialog keeps its positive button disabled for
                // empty input; the code is trimmed before it is stored, so whitespace-only input
                // is stored as an empty string.
                new MaterialDialog.Builder(activity)
                        .title(R.string.lbl_referral_code)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(null, null, false, (dialog, input) ->
                                Services.get().getUserService().setMyReferralCode(input.toString().trim()))
                        .show();
                break;
            // CUSTOM and any other case do nothing here.
            default:
                break;
        }
    }

    /**
     * An entry of the drawer or of My Hub.
     */
    public static class ItemDef {
        private final DrawerItem item;
        /**
         * Null for built-in entries; for custom ones, the settings entry that supplies the label
         * and action.
         */
        private final BaseSettings.NavItemDef custom;

        public ItemDef(@NonNull DrawerItem item, @Nullable BaseSettings.NavItemDef custom) {
            this.item = item;
            this.custom = custom;
        }

        /**
         * The custom entry's action; "" for none.
         */
        public String getEffectiveAction() {
            // Built-in entries, whose custom is null, and custom ones whose action is null both
            // give "".
            return custom != null ? StringUtils.defaultString(custom.getAction()) : "";
        }

        @NonNull
        public DrawerItem getItem() {
            return item;
        }

        public BaseSettings.NavItemDef getCustom() {
            return custom;
        }

        @Override
        public String toString() {
            // Gives, for example, "SENT" for a built-in entry, or "CUSTOM(" followed by the
            // settings entry's text and ")" for a custom one.
            return item + (custom != null ? "(" + custom + ")" : "");
        }
    }

    public enum DrawerItem {
        NEW(GoogleMaterial.Icon.gmd_add_circle_outline, R.string.bottom_bar_add),
        CHATS(GoogleMaterial.Icon.gmd_chat, R.string.title_chat),
        SENT(GoogleMaterial.Icon.gmd_send, R.string.lbl_my_bounties),
        GROUPS(GoogleMaterial.Icon.gmd_group, R.string.lbl_groups),
        CREATE_GROUP(GoogleMaterial.Icon.gmd_group_add, R.string.lbl_create_group),
        INVITE(GoogleMaterial.Icon.gmd_share, R.string.lbl_invite_friends),
        REFERRAL_CODE(GoogleMaterial.Icon.gmd_library_add, R.string.lbl_referral_code),
        /**
         * rebuild never draws CUSTOM's icon or placeholder label; custom rows use the label from
         * the settings instead.
         */
        CUSTOM(GoogleMaterial.Icon.gmd_link, R.string.placeholder);

        public final IIcon icon;
        @StringRes
        public final int label;

        DrawerItem(IIcon icon, @StringRes int label) {
            this.icon = icon;
            this.label = label;
        }
    }

    /**
     * The drawer's header.
     */
    public static class Header {
        private final View view;
        /**
         * Package-private so that on can fill them through ViewUtils.populateUser.
         */
        final ImageView avatar;
        final TextView name;

        Header(View view) {
            this.view = view;
            avatar = view.findViewById(R.id.drawer_avatar);
            name = view.findViewById(R.id.drawer_user_name);
        }

        public View getView() {
            return view;
        }
    }

    /**
     * The drawer's panel, with its footer line.
     */
    public static class Drawer {
        private final TextView footer;

        Drawer(TextView footer) {
            this.footer = footer;
        }

        public View getFooter() {
            return footer;
        }
    }
}
