/*
 * Builds Firebase Realtime Database references and queries for bounties, their sub-bounty cards,
 * my stream, specials and sent items. It writes bounty changes as multi-path updates under root().
 * Pages of lists and order placement go to the server through the EdgeAPI Retrofit interface, and
 * their results reach Consumer callbacks as Result values. Many paths include myUid(). A new
 * bounty's card is written to sent, streams and streamIndex in the same updateChildren call as the
 * bounty itself, so all of these are written together.
 */
package co.fenlafen.android.service;

import androidx.annotation.NonNull;

import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.ListResult;
import co.fenlafen.android.model.ShoppingCart;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bounties and the cards that show them. Layout: bounties/{id} (Bounty), subbounties/{parentId}/{id}
 * (Card, ordered by "order"), streamIndex/{uid}/{cardId} (CardRichKey) over streams/{uid}/{cardId}
 * (Card), specials/{uid}/{name}/{cardId}, companies/{companyId}/specials/{TYPE}/{cardId} (Card),
 * snippets/{uid}/{bountyId}/{kind}/{key}, promotions/{id}. Lists and orders come from the server.
 */
public class BountyService extends BaseService {

    public DatabaseReference getBountyRef(Bounty bounty) throws ValidationException {
        // A null bounty, or one with a null or empty id, is rejected with a ValidationException
        // before any path is built.
        if (bounty == null || StringUtils.isEmpty(bounty.getId())) {
            throw new ValidationException("A bounty without id has no node");
        }
        return root().child("bounties").child(bounty.getId());
    }

    public DatabaseReference getBountyRef(String bountyId) {
        return root().child("bounties").child(bountyId);
    }

    /**
     * The bounty as the receiving user sees it.
     */
    public DatabaseReference getInboundBountyRef(Bounty bounty) {
        return root().child("bounties").child(bounty.getId());
    }

    public Query getBountySubbounties(Bounty bounty) {
        // Sorted ascending by each card's order field, which updateOrderInParent writes.
        return root().child("subbounties").child(bounty.getId()).orderByChild("order");
    }

    public Query getPromotionRef(String promotionId) {
        return root().child("promotions").child(promotionId);
    }

    /**
     * Stores the order of a bundle's children: each gets its index.
     */
    public void updateOrderInParent(Bounty parent, List<String> orderedChildIds) {
        // Keys of the form "{childId}/order" make updateChildren set only each child's order field
        // and leave the rest of the card as it is. For example, ids [a, b, c] give a/order=0,
        // b/order=1 and c/order=2.
        Map<String, Object> update = new HashMap<>();
        for (int i = 0; i < orderedChildIds.size(); i++) {
            update.put(orderedChildIds.get(i) + "/order", i);
        }
        // Children missing from the list keep whatever order value they had before.
        root().child("subbounties").child(parent.getId()).updateChildren(update);
    }

    /**
     * Starts (true) or finishes (false) the contest now.
     */
    public void changeContestState(Bounty contest, boolean started) throws ValidationException {
        // A null contest and a bounty of a non-contest type are both rejected. The message then
        // includes the bounty's toString, or "null".
        if (contest == null || !contest.getTypeAsEnum().isContest()) {
            throw new ValidationException("Not a contest: " + contest);
        }
        // Only one field is written, with the current epoch millis: startedAt when starting,
        // endedAt when finishing. A finished contest therefore keeps its start time.
        getBountyRef(contest).child("contestInfo").child(started ? "startedAt" : "endedAt")
                .setValue(System.currentTimeMillis());
    }

    private DatabaseReference companyRef() {
        String companyId = Services.get().getUserService().getMyCompanyId();
        // With no company id the path falls back to companies/none, so callers always get a
        // reference rather than null.
        return root().child("companies").child(companyId != null ? companyId : "none");
    }

    public Query getCompanySpecialRef(Bounty.BountyType type) {
        return getCompanySpecialsRef().child(type.name());
    }

    public DatabaseReference getCompanySpecialsRef() {
        return companyRef().child("specials");
    }

    public DatabaseReference getMyStreamRef() {
        return root().child("streams").child(myUid());
    }

    /**
     * The keys of my stream, newest first by their priority, each with where its card is kept.
     */
    public Query getMyStreamIndexRef() {
        // Ordered by priority, which saveMyBounty sets to the negated creation time. A card
        // created at 2000 gets -2000, which sorts ahead of -1000 for one created at 1000.
        return root().child("streamIndex").child(myUid()).orderByPriority();
    }

    public DatabaseReference getMySpecialsRef() {
        return root().child("specials").child(myUid());
    }

    public DatabaseReference getMySentRef() {
        return root().child("sent").child(myUid());
    }

    /**
     * A page of a list from the server; the callback gets it on the main thread.
     */
    public Task<ListResult> getList(String streamType, String streamFilter, Filter filter, int offset, int size,
                                    Consumer<Result<ListResult>> callback) {
        // The body is a plain map that Retrofit serializes. The filter object goes in as is, and
        // offset and size select the page.
        Map<String, Object> request = new HashMap<>();
        request.put("streamType", streamType);
        request.put("streamFilter", streamFilter);
        request.put("filter", filter);
        request.put("offset", offset);
        request.put("size", size);
        // The returned Task completes with the same outcome the callback gets, so callers can
        // either chain on it or rely on the callback.
        TaskCompletionSource<ListResult> task = new TaskCompletionSource<>();
        Services.get().getEdgeAPI().getList(request).enqueue(new Callback<ListResult>() {
            @Override
            public void onResponse(@NonNull Call<ListResult> call, @NonNull Response<ListResult> response) {
                // A non-2xx response becomes an error carrying its status code, for example "HTTP
                // 404". A successful response's body is passed on as is, even when it is null.
                if (response.isSuccessful()) {
                    callback.accept(Result.of(response.body()));
                    // The trySet variants return false instead of throwing if the task was already
                    // completed.
                    task.trySetResult(response.body());
                } else {
                    callback.accept(Result.error("HTTP " + response.code()));
                    task.trySetException(new IllegalStateException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ListResult> call, @NonNull Throwable t) {
                // For network or conversion failures, the callback gets the throwable's message,
                // which may be null. The task wraps the throwable itself.
                callback.accept(Result.error(t.getMessage()));
                task.trySetException(new IllegalStateException(t));
            }
        });
        return task.getTask();
    }

    /**
     * Places the order of the cart on the server; the returned call can be cancelled.
     */
    public Call<EdgeApiData.PlaceOrderResult> placeOrder(ShoppingCart cart,
                                                         Consumer<Result<EdgeApiData.PlaceOrderResult>> callback)
            throws ValidationException {
        // A null cart, a null product list and an empty product list are all rejected before any
        // request is made.
        if (cart == null || cart.getProducts() == null || cart.getProducts().isEmpty()) {
            throw new ValidationException("The cart is empty");
        }
        Call<EdgeApiData.PlaceOrderResult> call = Services.get().getEdgeAPI().placeOrder(cart);
        // toResult adapts the consumer to the Retrofit Callback that enqueue expects.
        call.enqueue(toResult(callback));
        return call;
    }

    /**
     * Stores my new or edited bounty, and a new one's card in my sent items and my stream.
     */
    public void saveMyBounty(Bounty bounty) {
        // A null or empty id marks a new bounty. Only then are id, creation time and author set,
        // so an edit keeps the original values.
        boolean isNew = StringUtils.isEmpty(bounty.getId());
        if (isNew) {
            // push() generates a key on the client without writing anything. That key becomes the
            // bounty id used in every path below.
            bounty.setId(root().child("bounties").push().getKey());
            bounty.setCreatedAt(System.currentTimeMillis());
            bounty.setAuthor(Services.get().getUserService().getMyUser());
        }
        Map<String, Object> update = new HashMap<>();
        update.put("bounties/" + bounty.getId(), bounty);
        if (isNew) {
            // The same card map, holding the id and the whole bounty, goes to both sent and
            // streams. Edits through this method rewrite only bounties/{id}, so these card copies
            // keep the bounty as it was when created.
            Map<String, Object> card = new HashMap<>();
            card.put("id", bounty.getId());
            card.put("bounty", bounty);
            update.put("sent/" + myUid() + "/" + bounty.getId(), card);
            update.put("streams/" + myUid() + "/" + bounty.getId(), card);
            Map<String, Object> key = new HashMap<>();
            // ".priority" is Firebase's key for a node's priority. Negating createdAt is what
            // makes getMyStreamIndexRef list the newest first.
            key.put(".priority", -bounty.getCreatedAt());
            update.put("streamIndex/" + myUid() + "/" + bounty.getId(), key);
        }
        // One updateChildren call writes all the paths atomically, so a stream index key never
        // exists without its card.
        root().updateChildren(update);
    }

    public Query getCommentsRef(Bounty bounty) {
        // The bounty's comments, ascending by createdAt, so the oldest come first.
        return root().child("comments").child(bounty.getId()).orderByChild("createdAt");
    }

    /**
     * Adds the bounty to my bookmarks, or takes it out when it is there.
     */
    public void bookmark(Bounty bounty) {
        DatabaseReference ref = root().child("bookmarks").child(myUid()).child(bounty.getId());
        // Reads the bookmark once and toggles it: an existing entry is removed through
        // setValue(null), and a missing one is written as the bounty.
        ref.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot snapshot) {
                ref.setValue(snapshot.exists() ? null : bounty);
            }

            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error) {
            }
        });
    }

    /**
     * Takes the bounty's card out of my stream.
     */
    public void dismiss(Bounty bounty) {
        Map<String, Object> update = new HashMap<>();
        // Null values in updateChildren delete those nodes. Removing the card and its index key
        // together keeps the index matching the stream.
        update.put("streams/" + myUid() + "/" + bounty.getId(), null);
        update.put("streamIndex/" + myUid() + "/" + bounty.getId(), null);
        root().updateChildren(update);
    }

    /**
     * Removes my marker of the bounty (e.g. kind "chats", key a room id).
     */
    public void deleteSnippet(Bounty bounty, String kind, String key) {
        // Does nothing when the bounty, its id or my uid is missing.
        if (bounty != null && bounty.getId() != null && myUid() != null) {
            root().child("snippets").child(myUid()).child(bounty.getId()).child(kind).child(key).removeValue();
        }
    }
}
