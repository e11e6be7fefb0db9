/*
 * Creates, changes and deletes groups in the Firebase Realtime Database, keeping two mirrored
 * records per member. members/{groupId}/{uid} lives in the group; memberships/{uid}/{groupId}
 * belongs to the user and also carries the group's joining strategy and member count. Member
 * changes go through changeMembers, which reads the profile's joining strategy and then the
 * current members before building one multi-path update. Admin flags and group and company fields
 * are written directly as partial updates. The server decides whether a member may be removed.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Group;
import co.fenlafen.android.model.MailingAddress;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.User;
import co.fenlafen.android.util.MemberUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups, their members and companies. Layout: users/{groupId} (the group as a User of kind
 * GROUP), profiles/{groupId} (UserProfile), members/{groupId}/{uid} (Member),
 * memberships/{uid}/{groupId} (Member whose user is the group), companies/{companyId}/employees/{uid}
 * (Member) and companies/{companyId}/settings.
 */
public class GroupService extends BaseService {

    /**
     * Builds a Member with its state stored as the enum name. It serves both as a group's row,
     * where the user is the member, and as a membership, where the user is the group.
     */
    private static Member member(User user, Member.MemberState state, boolean admin) {
        Member member = new Member();
        member.setUser(user);
        member.setState(state.name());
        member.setGroupAdmin(admin);
        return member;
    }

    /**
     * Adds the user to the group as an active member: its row in the group, and its membership,
     * which carries the group's joining strategy and member count (as the groups list shows them).
     */
    private static void join(Map<String, Object> update, User group, User user, boolean admin,
                             String joiningStrategy, int memberCount) {
        // The group's row names the user; the membership below names the group, with the same
        // state and admin flag.
        update.put("members/" + group.getId() + "/" + user.getId(), member(user, Member.MemberState.ACTIVE, admin));
        Member membership = member(group, Member.MemberState.ACTIVE, admin);
        membership.setJoined(true);
        membership.setJoiningStrategy(joiningStrategy);
        // The count as of this join; changeMembers later writes refreshed counts into the other
        // members' memberships.
        membership.setMemberCount(memberCount);
        update.put("memberships/" + user.getId() + "/" + group.getId(), membership);
    }

    /**
     * Takes the leaving users out of the group and adds the joining ones as active members, with the
     * joining strategy of the group's profile; every active member's membership then carries the
     * group's new member count.
     */
    private void changeMembers(User group, List<User> leaving, List<User> joining) {
        // Two chained one-shot reads, first the strategy and then the member list. The update is
        // built only after both succeed; if either fails, nothing is written.
        root().child("profiles").child(group.getId()).child("joiningStrategy").get().addOnSuccessListener(strategy ->
                getGroupMembersRef(group).get().addOnSuccessListener(members -> {
                    List<String> active = new ArrayList<>();
                    // active is seeded with the user ids of the members MemberUtils.getMembersList
                    // returns for the snapshot.
                    for (Member member : MemberUtils.getMembersList(members, false)) active.add(member.getUser().getId());
                    Map<String, Object> update = new HashMap<>();
                    for (User user : leaving) {
                        // A leaving user is dropped from the count, and both of its records are
                        // deleted.
                        active.remove(user.getId());
                        update.put("members/" + group.getId() + "/" + user.getId(), null);
                        update.put("memberships/" + user.getId() + "/" + group.getId(), null);
                    }
                    // A joining user is counted at most once, even when already active or listed
                    // twice. For example, 3 members with 1 leaving and 2 new joining give a count
                    // of 4.
                    for (User user : joining) if (!active.contains(user.getId())) active.add(user.getId());
                    // Each joining user's two records are written whole, as an active non-admin
                    // member, with the strategy read above and the new count.
                    for (User user : joining) {
                        join(update, group, user, false, strategy.getValue(String.class), active.size());
                    }
                    // The remaining members get only memberCount set. Memberships already in the
                    // update, joined or deleted, are skipped; a child path under one of them would
                    // overlap, and updateChildren rejects ancestor/descendant paths.
                    for (String uid : active) {
                        String membership = "memberships/" + uid + "/" + group.getId();
                        if (!update.containsKey(membership)) update.put(membership + "/memberCount", active.size());
                    }
                    root().updateChildren(update);
                }));
    }

    public void createGroup(User creator, Group.GroupType type, String name, String description,
                            Group.JoiningStrategy strategy, List<User> initialMembers) {
        // push() gives the group its id under users, where the group is stored as a User of kind
        // GROUP.
        DatabaseReference groupRef = root().child("users").push();
        User group = new User();
        group.setId(groupRef.getKey());
        group.setName(name);
        group.setKind(User.UserKind.GROUP.name());
        // The group node and the profile are written separately, before the member update, so the
        // three are not one atomic write.
        groupRef.setValue(group);
        Map<String, Object> profile = new HashMap<>();
        profile.put("user", group);
        profile.put("description", description);
        profile.put("joiningStrategy", strategy.name());
        profile.put("groupType", type.name());
        root().child("profiles").child(group.getId()).setValue(profile);
        // The creator comes first, and any initial member with the creator's id is skipped.
        List<User> members = new ArrayList<>();
        members.add(creator);
        if (initialMembers != null) {
            for (User user : initialMembers) {
                if (!user.getId().equals(creator.getId())) members.add(user);
            }
        }
        Map<String, Object> update = new HashMap<>();
        for (User user : members) {
            // Only the creator object itself is made admin. Every membership gets the final list
            // size, so a creator plus 2 others gives memberCount 3.
            join(update, group, user, user == creator, strategy.name(), members.size());
        }
        root().updateChildren(update);
    }

    /**
     * Updates what is given; null leaves a field unchanged.
     */
    public void updateGroup(User group, @Nullable String avatar, @Nullable String name, @Nullable String kind,
                            @Nullable String description, @Nullable Group.JoiningStrategy strategy) {
        Map<String, Object> update = new HashMap<>();
        if (avatar != null) update.put("users/" + group.getId() + "/avatar", avatar);
        // The name is written both to the users node and to the copy of the user inside the
        // profile, so the two stay in step.
        if (name != null) {
            update.put("users/" + group.getId() + "/name", name);
            update.put("profiles/" + group.getId() + "/user/name", name);
        }
        if (kind != null) update.put("users/" + group.getId() + "/kind", kind);
        if (description != null) update.put("profiles/" + group.getId() + "/description", description);
        if (strategy != null) update.put("profiles/" + group.getId() + "/joiningStrategy", strategy.name());
        root().updateChildren(update);
    }

    /**
     * Updates what is given of the company; null leaves a field unchanged.
     */
    public void updateCompany(User company, @Nullable String name, @Nullable String avatar,
                              @Nullable String description, @Nullable MailingAddress taxAddress,
                              @Nullable MailingAddress billingAddress) {
        // The company's settings hold name, description and addresses; name and avatar also go to
        // the company's users node.
        String settings = "companies/" + company.getId() + "/settings/";
        Map<String, Object> update = new HashMap<>();
        if (name != null) {
            update.put(settings + "name", name);
            update.put("users/" + company.getId() + "/name", name);
        }
        if (avatar != null) update.put("users/" + company.getId() + "/avatar", avatar);
        if (description != null) update.put(settings + "description", description);
        // Addresses are keyed by AddressType name, as addresses/TAX and addresses/BILLING, and
        // each given address replaces its whole node.
        if (taxAddress != null) update.put(settings + "addresses/" + MailingAddress.AddressType.TAX.name(), taxAddress);
        if (billingAddress != null) {
            update.put(settings + "addresses/" + MailingAddress.AddressType.BILLING.name(), billingAddress);
        }
        root().updateChildren(update);
    }

    public DatabaseReference getGroupMembersRef(User group) {
        return root().child("members").child(group.getId());
    }

    public DatabaseReference getMyEmployeesRef() {
        String companyId = Services.get().getUserService().getMyCompanyId();
        // Falls back to companies/none/employees when no company id is known.
        return root().child("companies").child(companyId != null ? companyId : "none").child("employees");
    }

    public DatabaseReference getMyMembershipsRef() {
        return root().child("memberships").child(myUid());
    }

    public void acceptMember(User group, User member) {
        // Goes through changeMembers, so the accepted user is written as an active non-admin, and
        // every member's count is refreshed.
        changeMembers(group, Collections.emptyList(), Collections.singletonList(member));
    }

    public void rejectMember(User group, User member) {
        // Deletes both of the user's records and refreshes the remaining members' counts, exactly
        // as removeMember does.
        changeMembers(group, Collections.singletonList(member), Collections.emptyList());
    }

    public void removeMember(User group, User member) {
        changeMembers(group, Collections.singletonList(member), Collections.emptyList());
    }

    public void makeMemberAdmin(User group, Member member, boolean admin) {
        Map<String, Object> update = new HashMap<>();
        // Set in both the group's row and the user's membership so the two mirrors agree.
        update.put("members/" + group.getId() + "/" + member.getUser().getId() + "/groupAdmin", admin);
        update.put("memberships/" + member.getUser().getId() + "/" + group.getId() + "/groupAdmin", admin);
        root().updateChildren(update);
    }

    public void updateMembers(User group, List<User> membersToRemove, List<User> newMembers) {
        // Null lists become empty ones so changeMembers can iterate them.
        changeMembers(group, membersToRemove != null ? membersToRemove : Collections.emptyList(),
                newMembers != null ? newMembers : Collections.emptyList());
    }

    /**
     * Deletes the group, its profile, every membership in it and its rows in the groups it is a
     * member of.
     */
    public void deleteGroup(User group) {
        // parents are this group's own memberships, that is, the groups it is itself a member of;
        // they are read before its members.
        root().child("memberships").child(group.getId()).get().addOnSuccessListener(parents ->
                getGroupMembersRef(group).get().addOnSuccessListener(members -> {
                    Map<String, Object> update = new HashMap<>();
                    // Each member's membership in this group is removed, and so is this group's
                    // row in each parent group.
                    for (DataSnapshot child : members.getChildren()) {
                        update.put("memberships/" + child.getKey() + "/" + group.getId(), null);
                    }
                    for (DataSnapshot parent : parents.getChildren()) {
                        update.put("members/" + parent.getKey() + "/" + group.getId(), null);
                    }
                    // Finally the group's own subtrees go; every deletion here is part of one
                    // update.
                    update.put("memberships/" + group.getId(), null);
                    update.put("members/" + group.getId(), null);
                    update.put("profiles/" + group.getId(), null);
                    update.put("users/" + group.getId(), null);
                    root().updateChildren(update);
                }));
    }

    /**
     * My membership in the group (null data when I am not a member).
     */
    public void getMyGroupMembership(User group, Consumer<Result<Member>> callback) {
        getGroupMembersRef(group).child(myUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // getValue on a missing node returns null, so a non-member gets Result.of(null)
                // rather than an error.
                callback.accept(Result.of(snapshot.getValue(Member.class)));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                callback.accept(Result.error(error.getMessage()));
            }
        });
    }

    /**
     * Asks the server whether the member may be removed.
     */
    public void getPermissionToDeleteGroupMember(User group, Member member,
                                                 Consumer<Result<EdgeApiData.PermissionResult>> callback) {
        // The group id and the member's user id become the path segments of
        // groups/{groupId}/members/{memberId}/removable.
        Services.get().getEdgeAPI().getPermissionToDeleteGroupMember(group.getId(), member.getUser().getId())
                .enqueue(toResult(callback));
    }
}
