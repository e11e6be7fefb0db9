/*
 * Shows the signed-in user's notifications in the home-tab list that BaseHomeFragment manages,
 * supplying its adapter, empty-list layout and list setup. The adapter binds rows from the user
 * service's notifications reference to the fragment's view lifecycle. Each row shows the text and
 * a relative time, and on tap asks the Router to turn the notification's action into a route.
 */
package co.fenlafen.android.notification;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.home.BaseHomeFragment;
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;

import lombok.Data;

/**
 * The notifications tab: my notifications (notifications/{uid}), newest first; a tap opens the
 * notification's route. Opening the tab clears the pending flag.
 */
public class NotificationListFragment extends BaseHomeFragment<NotificationListFragment.NotificationsAdapter> {

    @Override
    protected NotificationsAdapter createAdapter() {
        return new NotificationsAdapter(this);
    }

    @Override
    protected void populateEmptyListLayout() {
        mEmptyLayout.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.lbl_no_notifications, -1, false);
    }

    @Override
    protected void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Reverse layout together with stack-from-end puts the adapter's last item at the top and
        // anchors the list there, so items held oldest-first read newest-first.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new LineSeparatorDecorator(requireContext()));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super so the base class's onViewCreated runs first. It runs again whenever
        // the view is recreated, for example after a rotation.
        Services.get().getUserService().markNotificationsSeen();
    }

    /**
     * A notification: its text, when it came, and the route it opens.
     */
    @Data
    public static class Notification {
        private String text;
        private String action;
        /**
         * DateUtils reads this as epoch milliseconds; for example, a value five minutes old shows
         * as "5 minutes ago".
         */
        private long createdAt;
    }

    static class NotificationsAdapter extends BaseRecyclerAdapter<Notification, NotificationRow> {
        private final Fragment fragment;

        NotificationsAdapter(Fragment fragment) {
            // getViewLifecycleOwner throws while the fragment has no view, so the adapter can only
            // be built once the view exists.
            super(Notification.class, NotificationRow.class,
                    Services.get().getUserService().getMyNotificationsRef(), fragment.getViewLifecycleOwner());
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public NotificationRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the chat list row layout: its name field shows the notification text and its
            // last-message field shows the time.
            return new NotificationRow(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_list_item, parent, false));
        }

        @Override
        protected void populateViewHolder(NotificationRow holder, Notification notification, int position) {
            holder.text.setText(notification.getText());
            holder.time.setText(DateUtils.getRelativeTimeSpanString(notification.getCreatedAt()));
            holder.itemView.setOnClickListener(v -> {
                // A new Router is made on each tap, and when no route comes back the tap does
                // nothing. requireActivity throws if the fragment has been detached by the time of
                // the tap.
                Route route = new Router(fragment.requireActivity()).getRoute(notification.getAction());
                if (route != null) route.startActivity();
            });
        }
    }

    static class NotificationRow extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView time;

        NotificationRow(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.chat_list_name);
            time = itemView.findViewById(R.id.chat_list_last_message);
        }
    }
}
