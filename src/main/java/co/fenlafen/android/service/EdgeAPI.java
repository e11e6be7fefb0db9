/*
 * Declares the Retrofit endpoints of the app's server. Each method returns a Call that the
 * services enqueue and that can be cancelled; @Body objects are serialized into the request body
 * and @Query and @Path arguments become URL parts.
 */
package co.fenlafen.android.service;

import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.ListResult;
import co.fenlafen.android.model.SearchResults;
import co.fenlafen.android.model.ShoppingCart;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's server API.
 */
public interface EdgeAPI {
    @POST("orders/summary")
    Call<EdgeApiData.OrderSummaryResult> calculateOrderSummary(@Body ShoppingCart cart);

    @POST("orders")
    Call<EdgeApiData.PlaceOrderResult> placeOrder(@Body ShoppingCart cart);

    /**
     * Takes a free-form map as body; BountyService.getList fills in streamType, streamFilter,
     * filter, offset and size.
     */
    @POST("lists")
    Call<ListResult> getList(@Body Map<String, Object> request);

    @GET("search")
    Call<SearchResults> search(@Query("text") String text);

    /**
     * Applicants filtered by status and paged by offset and size, all sent as query parameters.
     */
    @GET("applicants")
    Call<EdgeApiData.ResponseListResult> getApplicants(@Query("status") String status,
                                                      @Query("offset") int offset,
                                                      @Query("size") int size);

    @GET("groups/{groupId}/members/{memberId}/removable")
    Call<EdgeApiData.PermissionResult> getPermissionToDeleteGroupMember(@Path("groupId") String groupId,
                                                                       @Path("memberId") String memberId);

    /**
     * Call<Void> carries no body, so only the response status is available.
     */
    @POST("users/optout")
    Call<Void> requestOptOutDLNotifications(@Body Map<String, String> request);
}
