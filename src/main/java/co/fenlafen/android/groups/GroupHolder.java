/*
 * Binds one row of a group list: setGroup handles the "TEAM_COMPANY" id on its own path, and for
 * any other group it shows the member count, the avatar and a join-state label, then reads the
 * group's profile once to fill in a missing avatar or count. handleJoiningStrategy uses the
 * joining strategy and the member's joined flag to decide the row's mode. In one mode the row
 * opens group info through the caller's click listener; in the other it is private, with a masked
 * name, a toast on click and a blurred avatar. membersCount, avatarUrl, groupId and privateGroup
 * are shared between the bind and the asynchronous profile callback.
 */
package co.fenlafen.android.groups;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.fenlafen.android.R;
import co.fenlafen.android.model.Attachments;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.service.Services;
import co.fenlafen.android.ui.Salute;
import co.fenlafen.android.util.IconsUtils;
import co.fenlafen.android.util.ViewUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class GroupHolder extends RecyclerView.ViewHolder {
	private final AppCompatImageView groupItemIcon;
	private final TextView groupItemName;
	private final TextView groupItemMembers;
	private final TextView groupItemJoinState;
	private final View groupIconOverlay;
	/**
	 * Comes from the member record at bind time and may be replaced by profile stats later; when
	 * it is above zero on an info-showing row, the members line is visible.
	 */
	private int membersCount;
	private String avatarUrl;
	/**
	 * Id of the group bound last; the profile callback compares it to detect that the holder was
	 * rebound.
	 */
	private String groupId;
	/**
	 * True when handleJoiningStrategy did not open group info; a late avatar is then blurred and
	 * the members line stays hidden.
	 */
	private boolean privateGroup;

	GroupHolder(View itemView) {
		super(itemView);

		groupItemIcon = itemView.findViewById(R.id.group_item_icon);
		groupItemName = itemView.findViewById(R.id.group_item_name);
		groupItemMembers = itemView.findViewById(R.id.group_item_members);
		groupItemJoinState = itemView.findViewById(R.id.group_item_join_state);
		groupIconOverlay = itemView.findViewById(R.id.group_icon_overlay);
	}

	/**
	 * Sets the join-state label and picks the row mode; it expects membersCount and avatarUrl to
	 * be set already for the current group.
	 */
	private void handleJoiningStrategy(@NonNull Group.JoiningStrategy joiningStrategy,
									   @Nullable String groupName,
									   Member groupMember,
									   View.OnClickListener onClickListener) {
		// Stays false for UNKNOWN and for a non-joined INVITE_ONLY member, so those rows become
		// private.
		boolean openGroupInfo = false;
		switch (joiningStrategy) {
			case UNKNOWN:
				break;

			case NEEDS_APPROVAL:
				// getJoined is a Boolean with three states; null is neither true nor false here,
				// so a null flag gets the plain join label.
				if (BooleanUtils.isFalse(groupMember.getJoined()))
					groupItemJoinState.setText(R.string.join_requested);
				else if (BooleanUtils.isTrue(groupMember.getJoined()))
					groupItemJoinState.setText(R.string.leave_message);
				else
					groupItemJoinState.setText(R.string.join_message);

				openGroupInfo = true;
				break;

			case OPEN:
				if (BooleanUtils.isTrue(groupMember.getJoined()))
					groupItemJoinState.setText(R.string.leave_message);
				else
					groupItemJoinState.setText(R.string.join_message);

				openGroupInfo = true;
				break;

			case INVITE_ONLY:
				if (BooleanUtils.isTrue(groupMember.getJoined()))
					openGroupInfo = true;

				// This label is set whether or not the member has joined; only the click behaviour
				// depends on the flag.
				groupItemJoinState.setText(R.string.leave_message);
				break;

			case CLOSED:
				if (BooleanUtils.isTrue(groupMember.getJoined()))
					groupItemJoinState.setText(R.string.lbl_subscribed);
				else
					groupItemJoinState.setText(R.string.lbl_subscribe);

				openGroupInfo = true;
				break;
		}

		ViewUtils.setVisibility(View.VISIBLE, groupItemName);
		// Set before the profile callback can run, because that callback reads it to decide blur
		// and count visibility.
		privateGroup = !openGroupInfo;
		if (openGroupInfo) {
			itemView.setOnClickListener(onClickListener);
			ViewUtils.setVisibility(View.VISIBLE, groupItemJoinState);
			groupItemMembers.setVisibility(membersCount > 0 ? View.VISIBLE : View.GONE);

			groupItemName.setText(groupName);

			// Replaces a blur overlay that a recycled holder may still carry from a private row.
			groupIconOverlay.setBackgroundResource(R.color.color_black_50op);
			itemView.setOnClickListener(onClickListener);
		}
		else {
			groupItemName.setText(R.string.lbl_private_group);

			itemView.setOnClickListener(view ->
					Salute.info(itemView.getContext(), R.string.msg_private_group, Toast.LENGTH_SHORT).show());

			// Reloads the avatar that setGroup already loaded unblurred, this time blurred, with
			// the blur overlay.
			refreshAvatar(true);
		}
	}

	/**
	 * Loads avatarUrl with a placeholder, or uses the default icon when the URL is empty; only
	 * blur=true touches the overlay, so unblurred callers set it themselves.
	 */
	private void refreshAvatar(boolean blur) {
		if (StringUtils.isNotEmpty(avatarUrl))
			ViewUtils.loadImage(groupItemIcon, avatarUrl, R.drawable.loadimg_placeholder, null, false, true, blur);
		else
			groupItemIcon.setImageResource(R.drawable.bg_profile_icon);

		if (blur)
			groupIconOverlay.setBackgroundResource(R.color.color_blur_overlay);
	}

	/**
	 * Called on every bind; groupId, membersCount and avatarUrl are assigned before
	 * handleJoiningStrategy because it reads them.
	 */
	void setGroup(Fragment fragment, Member groupMember, View.OnClickListener onClickListener) {
		User group = User.ensureUser(groupMember.getUser());
		groupId = group.getId();
		if ("TEAM_COMPANY".equals(group.getId())) {
			// Company channel
			ViewUtils.populateOrHide(groupItemName, group.getName());
			// The company row shows no count or join state and does no profile lookup.
			ViewUtils.setVisibility(View.GONE, groupItemMembers, groupItemJoinState);

			groupItemIcon.setImageResource(IconsUtils.getDefaultDrawerHeaderBkgnd(fragment.getContext()));
			groupIconOverlay.setBackgroundResource(R.color.color_black_50op);
			itemView.setOnClickListener(onClickListener);
		}
		else {
			// All three start hidden; handleJoiningStrategy shows again only what applies to the
			// row mode.
			ViewUtils.setVisibility(View.GONE, groupItemName, groupItemMembers, groupItemJoinState);

			// A null count becomes 0, so the text reads as zero members and the line stays hidden
			// until the profile supplies a positive count.
			membersCount = groupMember.getMemberCount() == null ? 0 : groupMember.getMemberCount();
			groupItemMembers.setText(itemView.getContext().getString(R.string.lbl_frm_members, membersCount));

			avatarUrl = group.getAvatar();
			refreshAvatar(false);

			// set join button text and click listener
			handleJoiningStrategy(groupMember.getJoiningStrategyAsEnum(), group.getName(), groupMember, onClickListener);

			// A single-value read fires once, so nothing needs removing when the holder is
			// recycled.
			Services.get().getUserService()
					.getUserProfileRef(group.getId())
					.addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(@NonNull DataSnapshot snapshot) {
							UserProfile profile = snapshot.getValue(UserProfile.class);
							// A recycled holder may show another group by now.
							if (profile == null || !StringUtils.equals(group.getId(), groupId))
								return;

							// Runs only when the user record had no avatar, and takes the first
							// inline image attachment, blurred like the rest of a private row.
							if (StringUtils.isEmpty(avatarUrl)
									&& profile.getAttachments() != null) {
								List<Attachments.Attachment> list = profile.getAttachments().getAttachments(Attachments.Attachment.DisplayStyle.INLINE, Attachments.Attachment.AttachmentType.IMAGE);
								if (!list.isEmpty()) {
									Attachments.Attachment attachment = list.get(0);
									if (attachment != null) {
										avatarUrl = attachment.getUrl();
										refreshAvatar(privateGroup);
									}
								}
							}

							// Replaces only a zero or unknown count; missing stats keep it at 0.
							// The line shows, as at bind time, on rows that show group info.
							if (membersCount <= 0) {
								membersCount = profile.getStats() == null ? 0 : profile.getStats().getMembers();
								groupItemMembers.setText(itemView.getContext().getString(R.string.lbl_frm_members, membersCount));
								if (!privateGroup)
									groupItemMembers.setVisibility(membersCount > 0 ? View.VISIBLE : View.GONE);
							}
						}

						@Override
						public void onCancelled(@NonNull DatabaseError error) {
							// Only logged; the row keeps the values set at bind time.
							Timber.e("onCancelled DatabaseError=%s", error);
						}
					});
		}
	}
}
