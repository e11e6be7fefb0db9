/*
 * Answers the app's HTTP calls under /api/ from the Firebase database of the same process. handle
 * picks a handler by the request path: an unknown path gets a 404, and a RuntimeException from any
 * handler becomes a 400 whose JSON body holds the exception's message. Most handlers read the
 * database with blocking Tasks.await reads and write their changes back to it. start adds a
 * listener on "responses" that recounts survey answers, and stop removes that listener before
 * shutting the HTTP server down. Orders are priced by summarize and charged through the current
 * PaymentProcessor, which setPaymentProcessor can replace.
 */
package co.fenlafen.server;

import co.fenlafen.android.model.BaseSettings.PaymentOptions.PaymentType;
import co.fenlafen.android.model.Bounty;
import co.fenlafen.android.model.BountyResponse;
import co.fenlafen.android.model.Card;
import co.fenlafen.android.model.CardInfo;
import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.Filter;
import co.fenlafen.android.model.ListResult;
import co.fenlafen.android.model.Member;
import co.fenlafen.android.model.Points;
import co.fenlafen.android.model.Promotion;
import co.fenlafen.android.model.PromotionInfo;
import co.fenlafen.android.model.Reward;
import co.fenlafen.android.model.SearchResults;
import co.fenlafen.android.model.ShoppingCart;
import co.fenlafen.android.model.ShoppingCart.OrderSummary;
import co.fenlafen.android.model.Survey;
import co.fenlafen.android.model.UserData;
import co.fenlafen.android.isports.ISports;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's own server behind its Retrofit interfaces (EdgeAPI, ISportsService): a
 * small HTTP server on the loopback address, at a port chosen when it starts. Like the real back
 * end it works from its database (the Firebase stand-in of this process); the caller is the user
 * named by the X-User-Id header. Card payments go through a {@link PaymentProcessor}.
 */
public class EdgeServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private PaymentProcessor paymentProcessor = PaymentProcessor.UNPAID;

    private EdgeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
    }

    public static EdgeServer start() throws IOException {
        EdgeServer edgeServer = new EdgeServer();
        edgeServer.server.start();
        db().child("responses").addChildEventListener(edgeServer.surveyResults);
        return edgeServer;
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api/";
    }

    public void setPaymentProcessor(PaymentProcessor paymentProcessor) {
        this.paymentProcessor = paymentProcessor;
    }

    public void stop() {
        db().child("responses").removeEventListener(surveyResults);
        server.stop(0);
    }

    // ---- triggers

    /**
     * As the back end does on each answer to a survey: the answers are counted again, per option,
     * into the survey's result (on the bounty, and on its card among its parent's sub-bounties).
     */
    private final ChildEventListener surveyResults = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot responses, @Nullable String previousChildName) {
            Bounty bounty = db().child("bounties").child(responses.getKey()).get().getResult().getValue(Bounty.class);
            Survey survey = bounty != null ? bounty.getAsSurvey() : null;
            if (survey == null || !survey.isValid()) return;
            Survey.SurveyResult result = new Survey.SurveyResult();
            for (DataSnapshot child : responses.getChildren()) {
                BountyResponse response = child.getValue(BountyResponse.class);
                for (Survey.Option option : survey.getOptions()) {
                    if (response != null && option.getCode().equals(response.getChoice())) {
                        result.addAnswer(option, survey.getMaxWeight());
                    }
                }
            }
            db().child("bounties").child(bounty.getId()).child("summary").child("surveyResult").setValue(result);
            if (bounty.getParentBounty() != null && bounty.getParentBounty().getId() != null) {
                db().child("subbounties").child(bounty.getParentBounty().getId()).child(bounty.getId())
                        .child("bounty").child("summary").child("surveyResult").setValue(result);
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot responses, @Nullable String previousChildName) {
            onChildAdded(responses, previousChildName);
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot responses) {
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot responses, @Nullable String previousChildName) {
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    // ---- plumbing

    private static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    private static DataSnapshot read(DatabaseReference ref) {
        try {
            return Tasks.await(ref.get());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String uid = exchange.getRequestHeaders().getFirst("X-User-Id");
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            String[] parts = path.split("/");
            if (path.equals("orders/summary")) {
                send(exchange, 200, summarize(GSON.fromJson(body, ShoppingCart.class)));
            } else if (path.equals("orders")) {
                placeOrder(exchange, uid, GSON.fromJson(body, ShoppingCart.class));
            } else if (path.equals("lists")) {
                send(exchange, 200, list(uid, GSON.fromJson(body, JsonObject.class)));
            } else if (path.equals("search")) {
                send(exchange, 200, search(query(exchange).get("text")));
            } else if (path.equals("applicants")) {
                Map<String, String> q = query(exchange);
                send(exchange, 200, applicants(uid, q.get("status"), Integer.parseInt(q.get("offset")),
                        Integer.parseInt(q.get("size"))));
            } else if (parts.length == 5 && parts[0].equals("groups") && parts[4].equals("removable")) {
                send(exchange, 200, removable(parts[1], parts[3]));
            } else if (path.equals("users/optout")) {
                JsonObject request = GSON.fromJson(body, JsonObject.class);
                db().child("optOuts").child(uid).child(request.get("sharerId").getAsString())
                        .setValue(GSON.fromJson(request, Map.class));
                send(exchange, 204, null);
            } else if (path.equals("isports/football/schedule")) {
                send(exchange, 200, schedule(uid));
            } else {
                send(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            Map<String, String> error = Collections.singletonMap("message", String.valueOf(e.getMessage()));
            send(exchange, 400, error);
        }
    }

    @SuppressWarnings("unchecked")
    private static String companyOf(String uid) {
        UserData userData = read(db().child("userData").child(uid)).getValue(UserData.class);
        return userData != null ? userData.getCompanyId() : null;
    }

    // ---- orders

    /**
     * The products' prices times their quantities, the promotion's delivery fee, and the discount
     * of the promotion whose coupon the cart carries; in the section of the cart's way of paying.
     */
    static EdgeApiData.OrderSummaryResult summarize(ShoppingCart cart) {
        Reward subtotal = new Reward();
        if (cart.getProducts() != null) {
            for (ShoppingCart.ProductInfo product : cart.getProducts().values()) {
                if (product.getPrice() == null) continue;
                Reward line = new Reward();
                if (product.getPrice().hasMoney()) {
                    line.setMoney(product.getPrice().getMoney().multiply(BigDecimal.valueOf(product.getQuantity())));
                }
                if (product.getPrice().getPoints() != null) {
                    line.setPoints(new Points(product.getPrice().getPoints().getAmount() * product.getQuantity(),
                            product.getPrice().getPoints().getCurrency()));
                }
                subtotal = subtotal.add(line);
            }
        }
        OrderSummary.OrderSection section = new OrderSummary.OrderSection();
        section.setSubtotal(subtotal);
        Reward total = subtotal;
        PromotionInfo promotion = promotionOf(cart);
        if (promotion != null && promotion.getDeliveryFee() != null) {
            section.setDeliveryFee(promotion.getDeliveryFee());
            total = total.add(promotion.getDeliveryFee());
        }
        if (promotion != null && promotion.hasDiscount() && subtotal.hasMoney()) {
            BigDecimal percent = BigDecimal.valueOf(promotion.getDiscountInfo().getPercentageDiscount());
            Reward discount = Reward.valueOf(subtotal.getMoney().multiply(percent.movePointLeft(2)));
            section.setDiscount(discount);
            total = total.add(Reward.valueOf(discount.getMoney().multiply(BigDecimal.valueOf(-1))));
        }
        section.setTotal(total);
        OrderSummary summary = new OrderSummary();
        Map<String, OrderSummary.OrderSection> sections = new LinkedHashMap<>();
        sections.put((cart.getPaymentTypeAsEnum().isOnDelivery() ? OrderSummary.OrderSectionType.ON_DELIVERY
                : OrderSummary.OrderSectionType.IN_APP).name(), section);
        summary.setSections(sections);
        EdgeApiData.OrderSummaryResult result = new EdgeApiData.OrderSummaryResult();
        result.setSummary(summary);
        return result;
    }

    /**
     * The promotion of the cart: the one it names, else the one whose coupon it carries.
     */
    private static PromotionInfo promotionOf(ShoppingCart cart) {
        for (DataSnapshot child : read(db().child("promotions")).getChildren()) {
            Promotion promotion = child.getValue(Promotion.class);
            PromotionInfo info = promotion != null ? promotion.getInfo() : null;
            if (info == null) continue;
            if (child.getKey().equals(cart.getPromotionId())
                    || (cart.getCoupon() != null && cart.getCoupon().equalsIgnoreCase(info.getCouponCode()))) {
                return info;
            }
        }
        return null;
    }

    /**
     * A card payment must be paid; points are taken from the account; the order becomes an ORDER
     * bounty of the buyer and the cart is emptied.
     */
    private void placeOrder(HttpExchange exchange, String uid, ShoppingCart cart) throws IOException {
        OrderSummary.OrderSection section = summarize(cart).getSummary().getSections().values().iterator().next();
        Reward total = section.getTotal();
        boolean free = cart.getPromotionId() != null && (total == null || !total.hasMoney() || total.getMoney().isZero());
        // a cart without a card (the free gift's) is charged to the first card on file
        CardInfo payWith = cart.getPaymentInfo();
        if (payWith == null && read(db().child("paymentCards").child(uid)).getChildren().iterator().hasNext()) {
            payWith = read(db().child("paymentCards").child(uid)).getChildren().iterator().next().getValue(CardInfo.class);
        }
        if (!free && cart.getPaymentTypeAsEnum() == PaymentType.WITH_CC && total.hasMoney() && !total.getMoney().isZero()
                && (payWith == null || !paymentProcessor.charge(payWith, total))) {
            send(exchange, 402, Collections.singletonMap("message", "Payment declined"));
            return;
        }
        Map<String, Object> update = new HashMap<>();
        if (total.getPoints() != null && total.getPoints().getAmount() > 0) {
            String currency = total.getPoints().getCurrencyAsEnum().name();
            Long balance = read(db().child("accounts").child(uid).child("points").child(currency)).getValue(Long.class);
            if (balance == null || balance < total.getPoints().getAmount()) {
                send(exchange, 402, Collections.singletonMap("message", "Not enough points"));
                return;
            }
            update.put("accounts/" + uid + "/points/" + currency, balance - total.getPoints().getAmount());
        }
        String orderId = db().child("bounties").push().getKey();
        Bounty order = new Bounty();
        order.setId(orderId);
        order.setType(Bounty.BountyType.ORDER.name());
        order.setShortId(orderId.substring(orderId.length() - 6));
        order.setCreatedAt(System.currentTimeMillis());
        order.setTitle("Order " + order.getShortId());
        order.setDescription(String.valueOf(total));
        update.put("bounties/" + orderId, order);
        Map<String, Object> card = new HashMap<>();
        card.put("id", orderId);
        card.put("bounty", order);
        update.put("orders/" + uid + "/" + orderId, card);
        if (cart.getPromotionId() == null && cart.getId() != null) {
            update.put("carts/" + uid + "/" + cart.getId() + "/products", null);
        }
        db().updateChildren(update);
        EdgeApiData.PlaceOrderResult result = new EdgeApiData.PlaceOrderResult();
        result.setOrderId(orderId);
        send(exchange, 200, result);
    }

    // ---- lists

    /**
     * The company's bounties of the stream type (the caller's bookmarks for NONE), filtered by
     * merchant, product and the filter's options, newest first, a page of them.
     */
    private static ListResult list(String uid, JsonObject request) {
        String type = request.get("streamType").getAsString();
        Filter filter = request.has("filter") ? GSON.fromJson(request.get("filter"), Filter.class) : new Filter();
        List<Bounty> bounties = new ArrayList<>();
        DatabaseReference source = Bounty.BountyType.asEnum(type) == Bounty.BountyType.NONE
                ? db().child("bookmarks").child(uid) : db().child("bounties");
        for (DataSnapshot child : read(source).getChildren()) {
            Bounty bounty = child.getValue(Bounty.class);
            if (bounty == null) continue;
            if (source.getKey().equals("bounties") && !type.equals(bounty.getType())) continue;
            if (filter.getMerchantId() != null && (bounty.getProduct() == null
                    || !filter.getMerchantId().equals(bounty.getProduct().getMerchantId()))) continue;
            if (filter.getProductId() != null && !filter.getProductId().equals(bounty.getId())) continue;
            if (!matches(filter, read(db().child("filterValues").child(bounty.getId())))) continue;
            bounties.add(bounty);
        }
        bounties.sort(Comparator.comparingLong(Bounty::getCreatedAt).reversed());
        int offset = request.get("offset").getAsInt();
        int size = request.get("size").getAsInt();
        ListResult result = new ListResult();
        result.setTotalCount(bounties.size());
        result.setList(new ArrayList<>(bounties.subList(Math.min(offset, bounties.size()),
                Math.min(offset + size, bounties.size()))));
        return result;
    }

    /**
     * Whether a bounty's filter values (this server's own data: filterValues/{bountyId}/{filter
     * definition id} = option code) match the filter: for each definition in the extras the value
     * is one of the chosen codes, and for each lookup there is a value.
     */
    private static boolean matches(Filter filter, DataSnapshot values) {
        for (Map.Entry<String, List<String>> extra : filter.getExtras().entrySet()) {
            if (!extra.getValue().contains(values.child(extra.getKey()).getValue(String.class))) return false;
        }
        for (String lookup : filter.getLookups()) {
            if (!values.hasChild(lookup)) return false;
        }
        return true;
    }

    /**
     * Cards of the bounties whose title or description holds the text (case-insensitive).
     */
    private static SearchResults search(String text) {
        SearchResults results = new SearchResults();
        results.setText(text);
        List<Card> cards = new ArrayList<>();
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (DataSnapshot child : read(db().child("bounties")).getChildren()) {
            Bounty bounty = child.getValue(Bounty.class);
            if (bounty == null || needle.isEmpty()) continue;
            String haystack = (bounty.getTitle() + " " + bounty.getDescription()).toLowerCase(Locale.ROOT);
            if (haystack.contains(needle)) {
                Card card = new Card();
                card.setId(bounty.getId());
                card.setBounty(bounty);
                cards.add(card);
            }
        }
        results.setCards(cards);
        return results;
    }

    /**
     * The responses to the caller's bounties with the status (all for ALL), newest first.
     */
    private static EdgeApiData.ResponseListResult applicants(String uid, String status, int offset, int size) {
        List<BountyResponse> responses = new ArrayList<>();
        for (DataSnapshot child : read(db().child("bounties")).getChildren()) {
            Bounty bounty = child.getValue(Bounty.class);
            if (bounty == null || bounty.getAuthor() == null || !uid.equals(bounty.getAuthor().getId())) continue;
            for (DataSnapshot r : read(db().child("responses").child(bounty.getId())).getChildren()) {
                BountyResponse response = r.getValue(BountyResponse.class);
                if (response == null) continue;
                if (response.getId() == null) response.setId(r.getKey());
                if (response.getBountyId() == null) response.setBountyId(bounty.getId());
                if ("ALL".equals(status) || response.getStatusAsEnum().name().equals(status)) responses.add(response);
            }
        }
        responses.sort(Comparator.comparingLong(BountyResponse::getCreatedAt).reversed());
        EdgeApiData.ResponseListResult result = new EdgeApiData.ResponseListResult();
        result.setTotalCount(responses.size());
        result.setResponses(new ArrayList<>(responses.subList(Math.min(offset, responses.size()),
                Math.min(offset + size, responses.size()))));
        return result;
    }

    /**
     * A member may be removed unless it is the group's only admin.
     */
    private static EdgeApiData.PermissionResult removable(String groupId, String memberId) {
        int admins = 0;
        boolean isAdmin = false;
        for (DataSnapshot child : read(db().child("members").child(groupId)).getChildren()) {
            Member member = child.getValue(Member.class);
            if (member != null && member.isGroupAdmin()) {
                admins++;
                isAdmin |= memberId.equals(child.getKey());
            }
        }
        EdgeApiData.PermissionResult result = new EdgeApiData.PermissionResult();
        result.setAllowed(!isAdmin || admins > 1);
        if (!result.isAllowed()) result.setReason("the group needs an admin");
        return result;
    }

    /**
     * The matches of the caller's company (schedule/{companyId}).
     */
    private static EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>> schedule(String uid) {
        String companyId = companyOf(uid);
        List<ISports.MatchInfo> matches = new ArrayList<>();
        if (companyId != null) {
            for (DataSnapshot child : read(db().child("schedule").child(companyId)).getChildren()) {
                ISports.MatchInfo match = child.getValue(ISports.MatchInfo.class);
                if (match != null) matches.add(match);
            }
        }
        EdgeApiData.ISportsApiResult<List<ISports.MatchInfo>> result = new EdgeApiData.ISportsApiResult<>();
        result.setData(matches);
        result.setMessage("Success");
        return result;
    }
}
