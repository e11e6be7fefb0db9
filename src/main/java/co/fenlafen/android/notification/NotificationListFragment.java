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
import co.fenlafen.android.routing.Route;
import co.fenlafen.android.routing.Router;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.BaseRecyclerAdapter;
import co.fenlafen.android.ui.EmptyLayout;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.LineSeparatorDecorator;

import lombok.Data;

/**
 * The notifications tab: my notifications (notifications/{uid}), newest first; a tap opens the
 * notification's route. Opening the tab clears the pending flag.
 */
public class NotificationListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_header_recycler, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.list_header).setVisibility(View.GONE);
        View progress = view.findViewById(R.id.list_progress);
        EmptyLayout empty = view.findViewById(R.id.empty_layout);
        empty.populateEmptyListLayout(IconsUtils.getIncomingIcon(), R.string.lbl_no_notifications, -1, false);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new LineSeparatorDecorator(requireContext()));
        NotificationsAdapter adapter = new NotificationsAdapter(this);
        adapter.setCompletionListener(getViewLifecycleOwner(), error -> {
            progress.setVisibility(View.GONE);
            empty.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        });
        list.setAdapter(adapter);
        Services.get().getUserService().markNotificationsSeen();
    }

    /**
     * A notification: its text, when it came, and the route it opens.
     */
    @Data
    public static class Notification {
        private String text;
        private String action;
        private long createdAt;
    }

    static class NotificationsAdapter extends BaseRecyclerAdapter<Notification, NotificationRow> {
        private final Fragment fragment;

        NotificationsAdapter(Fragment fragment) {
            super(Notification.class, NotificationRow.class,
                    Services.get().getUserService().getMyNotificationsRef(), fragment.getViewLifecycleOwner());
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public NotificationRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NotificationRow(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_list_item, parent, false));
        }

        @Override
        protected void populateViewHolder(NotificationRow holder, Notification notification, int position) {
            holder.text.setText(notification.getText());
            holder.time.setText(DateUtils.getRelativeTimeSpanString(notification.getCreatedAt()));
            holder.itemView.setOnClickListener(v -> {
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
