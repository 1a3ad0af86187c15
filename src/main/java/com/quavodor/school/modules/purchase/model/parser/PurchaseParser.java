/*
 * Turns the raw JSON text of a purchase reply into an AppData whose payload depends on the request
 * tag. parseApiResponse checks the status first, then branches on the tag. The address and
 * payment-verification tags yield a single value, and the states and cities tags yield lists built
 * from the data array. The order tag fills an OrderResponse, and the product tag hands the array
 * to parseProducts and also saves the result through PurchaseManager. A tag that matches no case
 * returns a plain AppData with no data set.
 */
package com.quavodor.school.modules.purchase.model.parser;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.purchase.model.data.CityData;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.data.OrderResponse;
import com.quavodor.school.modules.purchase.model.data.StateData;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads purchase replies of the form {"status":1,"data":...}; any other status carries an
 * "error" object that becomes the AppData's error. The country and state ids given here are
 * stamped on the parsed states and cities.
 */
public class PurchaseParser implements ApiParser {

    /**
     * Copied into every StateData built from a GET_STATES_LIST reply; 0 when the no-argument
     * constructor was used.
     */
    private final int countryId;
    /**
     * Copied into every CityData built from a GET_CITIES_LIST reply; 0 when the no-argument
     * constructor was used.
     */
    private final int stateId;

    public PurchaseParser() {
        // Both ids default to 0, for callers that never parse state or city lists.
        this(0, 0);
    }

    public PurchaseParser(int countryId, int stateId) {
        this.countryId = countryId;
        this.stateId = stateId;
    }

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        // Text that is not a JSON object throws JSONException here, so the caller gets the
        // exception instead of an AppData.
        JSONObject json = new JSONObject(response);
        // The order tag needs the OrderResponse subtype from the start, because the failure path
        // also returns this object and the success branch casts it.
        AppData appData = "CREATE_PURCHASE_ORDER".equals(tag) ? new OrderResponse() : new AppData();
        // optInt yields 0 for a missing or non-numeric status, so such a reply is handled as a
        // failure.
        if (json.optInt("status") != 1) {
            Utils.handleFailure(json, appData);
            return appData;
        }
        switch (tag) {
            case "post_address":
                appData.setData(json.getJSONObject("data").getString("addressId"));
                break;
            case "CREATE_PURCHASE_ORDER": {
                JSONObject data = json.getJSONObject("data");
                OrderResponse order = (OrderResponse) appData;
                // orderPaymentId is required and getString throws if it is absent, while bookingId
                // and paymentId fall back to an empty string.
                order.setOrderPaymentId(data.getString("orderPaymentId"));
                order.setBookingId(data.optString("bookingId"));
                order.setPaymentId(data.optString("paymentId"));
                break;
            }
            case "VERIFY_PAYMENT_TAG":
                // getBoolean accepts a JSON boolean or the strings "true" and "false"; any other
                // value throws JSONException.
                appData.setData(json.getJSONObject("data").getBoolean("paymentStatus"));
                break;
            case "GET_STATES_LIST": {
                JSONArray array = json.getJSONArray("data");
                ArrayList<StateData> states = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Each state carries the parser's countryId, so a parser built with (5, 0)
                    // gives every state country 5.
                    states.add(new StateData(countryId).setStateId(o.getInt("stateId")).setStateName(o.getString("stateName")));
                }
                appData.setData(states);
                break;
            }
            case "GET_CITIES_LIST": {
                JSONArray array = json.getJSONArray("data");
                ArrayList<CityData> cities = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Each city carries the parser's stateId, so a parser built with (0, 8) gives
                    // every city state 8.
                    cities.add(new CityData(stateId).setCityId(o.getInt("cityId")).setCityName(o.getString("cityName")));
                }
                appData.setData(cities);
                break;
            }
            case "GET_ALL_MICRO_PRODUCTS": {
                ArrayList<MicroProduct> products = parseProducts(json.getJSONArray("data"));
                // The catalogue is stored as it arrives, so every screen reads the same products.
                new PurchaseManager().saveMicroProducts(products);
                appData.setData(products);
                break;
            }
        }
        return appData;
    }

    /**
     * A missing productId, productType, productName or price throws JSONException and fails the
     * whole reply. The optional keys default to 0 or an empty string, except subscriptionType,
     * which defaults to "0".
     */
    private ArrayList<MicroProduct> parseProducts(JSONArray array) throws JSONException {
        ArrayList<MicroProduct> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            MicroProduct p = new MicroProduct();
            p.setProductId(o.getInt("productId"));
            p.setProductType(o.getInt("productType"));
            p.setProductName(o.getString("productName"));
            p.setProductDesc(o.optString("productDesc"));
            p.setPrice(o.getInt("price"));
            p.setStrikeThroughPrice(o.optInt("strikeThroughPrice"));
            p.setSubscriptionType(o.optString("subscriptionType", "0"));
            p.setCourseId(o.optInt("courseId"));
            p.setIsPurchased(o.optInt("isPurchased"));
            products.add(p);
        }
        return products;
    }
}
