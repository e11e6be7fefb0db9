/*
 * Groups the result shapes that the app's server calls return, as Lombok data classes with no
 * logic of their own.
 */
package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;

/**
 * The data types of the app's server API.
 */
public class EdgeApiData {

    @Data
    public static class OrderSummaryResult {
        private ShoppingCart.OrderSummary summary;
    }

    @Data
    public static class ResponseListResult {
        private List<BountyResponse> responses;
        private int totalCount;
        private boolean refreshAll;
    }

    @Data
    public static class ISportsApiResult<T> {
        /**
         * A generic wrapper: data holds the typed payload beside a numeric code and a message.
         */
        private int code;
        private String message;
        private T data;
    }

    @Data
    public static class PlaceOrderResult {
        private String orderId;
    }

    @Data
    public static class PermissionResult {
        private boolean allowed;
        private String reason;
    }
}
