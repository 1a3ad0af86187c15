// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import backend.Store.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static backend.Res.map;

/**
 * Products, prices, addresses, states and cities, and orders, seeded from purchase.json. Nothing is
 * ever paid here: payment verification answers paymentStatus false, unless a test sets
 * paidForTests (no main or stub code does). The Paytm page is not available either.
 *  GET  /purchaseapi/v1/products?userId=..[&filters[productType]=..]
 *       {"status":1,"data":[{productId,productType,productName,productDesc,price,strikeThroughPrice,subscriptionType,courseId,isPurchased}]}
 *  POST /purchaseapi/v1/address   userId, pincode, address, country | countryId, stateId, cityId   {"status":1,"data":{"addressId":".."}}
 *  GET  /purchaseapi/v1/states?filters[countryId]=..   {"status":1,"data":[{stateId,stateName}]}
 *  GET  /purchaseapi/v1/cities?filters[stateId]=..     {"status":1,"data":[{cityId,cityName}]}
 *  GET  /purchaseapi/v1/pincode/{pin}                  {"status":1,"data":{"deliverable":bool}}
 *  POST /purchaseapi/v1/order     userId, productId, amount, addressId   {"status":1,"data":{orderPaymentId,bookingId,paymentId}}
 *  POST /purchaseapi/v1/order/verify  orderPaymentId, razorpayPaymentId  {"status":1,"data":{"paymentStatus":false}}
 *  GET  /purchaseapi/v1/products/?type=all&filters=product_id:a,b  {"status":1,"data":[{productId,linkedProductIds,upgradableProductAvailable,..}]}
 *       (a product upgrades to its linkedProductIds; users/{uid}/products gives the same shape)
 *  GET  /purchaseapi/v1/paytm?...  {"status":0,"error":..} (Paytm cannot take payments here)
 */
public final class PurchaseRoutes implements Routes {
    /** Only test code may set this, to see the app's paid path; it stays false otherwise. */
    public static volatile boolean paidForTests = false;

    static final class Product { int productId, productType, price, strikeThroughPrice, courseId; String productName, productDesc, subscriptionType, linkedProductIds = ""; }
    static final class State { int stateId, countryId; String stateName; }
    static final class City { int cityId, stateId; String cityName; }
    static final class Seed {
        List<Product> products = new ArrayList<>(); List<State> states = new ArrayList<>();
        List<City> cities = new ArrayList<>(); List<String> pinPrefixes = new ArrayList<>();
    }
    static final class Order { String id; int uid, productId; boolean paid; }

    private static Map<String, Object> productInfo(Product p, String orderId) {
        return map("productId", p.productId, "associated_order_detail_id", orderId == null ? null : num(orderId.substring(2)), "linkedProductIds", p.linkedProductIds,
                "productDescription", p.productDesc, "startDate", "", "endDate", "", "upgraded", false,
                "upgradableProductAvailable", !p.linkedProductIds.isEmpty(), "courseId", p.courseId);
    }

    @Override
    public void register(Router r, Store s) {
        Seed seed = s.read("purchase.json", Seed.class);
        final Seed g = seed == null ? new Seed() : seed;
        final List<Map<String, String>> addresses = new ArrayList<>();
        final Map<String, Order> orders = new HashMap<>();

        r.get("/purchaseapi/v1/products", q -> {
            if (q.param("type", "filters") != null) return null;
            int uid = num(q.param("userId"));
            String type = q.param("filters[productType]");
            java.util.Set<Integer> bought = new HashSet<>();
            for (Order o : orders.values()) if (o.paid && o.uid == uid) bought.add(o.productId);
            List<Object> out = new ArrayList<>();
            for (Product p : g.products) {
                if (type != null && p.productType != num(type)) continue;
                out.add(map("productId", p.productId, "productType", p.productType, "productName", p.productName,
                        "productDesc", p.productDesc, "price", p.price, "strikeThroughPrice", p.strikeThroughPrice,
                        "subscriptionType", p.subscriptionType, "courseId", p.courseId, "isPurchased", bought.contains(p.productId) ? 1 : 0));
            }
            return Res.ok(out);
        });
        // What a user bought (paid orders only), in the account API's product shape.
        r.get("/purchaseapi/v1/users/{uid}/products", q -> {
            int uid = num(q.var("uid"));
            List<Object> out = new ArrayList<>();
            for (Order o : orders.values()) if (o.paid && o.uid == uid) out.add(productInfo(product(g, o.productId), o.id));
            return Res.ok(out);
        });
        r.post("/purchaseapi/v1/orderSearch", q -> {
            int uid = num(q.param("userId"));
            List<Object> out = new ArrayList<>();
            for (Order o : orders.values()) {
                Store.Course c = o.paid && o.uid == uid ? s.course(product(g, o.productId).courseId) : null;
                if (c != null) out.add(map("curriculum_id", c.curriculumId, "grade_id", c.gradeId, "course_id", c.id));
            }
            return Res.ok(out);
        });
        r.get("/purchaseapi/v1/products/", q -> {
            String ids = q.param("filters");
            if (ids == null || !ids.startsWith("product_id:")) return Res.fail(400, "filters=product_id:<ids> is required");
            List<Object> out = new ArrayList<>();
            for (String id : ids.substring("product_id:".length()).split(",")) {
                Product p = product(g, num(id));
                if (p != null) out.add(productInfo(p, null));
            }
            return Res.ok(out);
        });
        r.post("/purchaseapi/v1/address", q -> {
            if (s.user(num(q.param("userId"))) == null) return Res.fail(401, "Please log in again");
            String pin = q.param("pincode"), address = q.param("address");
            if ("shipment".equals(q.param("type"))) {
                if (address == null || pin == null || !deliverable(g, pin)) return Res.fail(400, "Please give a deliverable address");
                if (city(g, num(q.param("cityId"))) == null || city(g, num(q.param("cityId"))).stateId != num(q.param("stateId")))
                    return Res.fail(400, "Please select state and city");
            }
            Map<String, String> a = new HashMap<>(q.form);
            addresses.add(a);
            return Res.ok(map("addressId", "" + addresses.size()));
        });
        r.get("/purchaseapi/v1/states", q -> {
            int country = num(q.param("filters[countryId]"));
            List<Object> out = new ArrayList<>();
            for (State st : g.states) if (st.countryId == country) out.add(map("stateId", st.stateId, "stateName", st.stateName));
            return Res.ok(out);
        });
        r.get("/purchaseapi/v1/cities", q -> {
            int state = num(q.param("filters[stateId]"));
            List<Object> out = new ArrayList<>();
            for (City c : g.cities) if (c.stateId == state) out.add(map("cityId", c.cityId, "cityName", c.cityName));
            return Res.ok(out);
        });
        r.get("/purchaseapi/v1/pincode/{pin}", q -> Res.ok(map("deliverable", deliverable(g, q.var("pin")))));
        r.post("/purchaseapi/v1/order", q -> {
            User u = s.user(num(q.param("userId")));
            Product p = product(g, num(q.param("productId")));
            if (u == null) return Res.fail(401, "Please log in again");
            if (p == null) return Res.fail(404, "This product is not available");
            if (num(q.param("amount")) != p.price) return Res.fail(409, "The price has changed, please try again");
            int address = num(q.param("addressId"));
            if (address < 1 || address > addresses.size()) return Res.fail(400, "Invalid Address");
            Order o = new Order();
            o.id = "OP" + (orders.size() + 1); o.uid = u.uid; o.productId = p.productId;
            orders.put(o.id, o);
            return Res.ok(map("orderPaymentId", o.id, "bookingId", "B" + orders.size(), "paymentId", "P" + orders.size()));
        });
        r.post("/purchaseapi/v1/order/verify", q -> {
            Order o = orders.get(q.param("orderPaymentId"));
            if (o == null) return Res.fail(404, "No such order");
            // The real gateway cannot be asked here, so no payment is ever confirmed.
            o.paid = paidForTests && q.param("razorpayPaymentId") != null;
            return Res.ok(map("paymentStatus", o.paid));
        });
        r.get("/purchaseapi/v1/paytm", q -> Res.fail(503, "Paytm payments are not available. No payment was taken."));
    }

    private static boolean deliverable(Seed g, String pin) {
        if (pin == null || !pin.matches("\\d{6}")) return false;
        for (String prefix : g.pinPrefixes) if (pin.startsWith(prefix)) return true;
        return false;
    }

    private static Product product(Seed g, int id) {
        for (Product p : g.products) if (p.productId == id) return p;
        return null;
    }

    private static City city(Seed g, int id) {
        for (City c : g.cities) if (c.cityId == id) return c;
        return null;
    }

    private static int num(String v) { return v != null && v.trim().matches("-?\\d+") ? Integer.parseInt(v.trim()) : 0; }
}
