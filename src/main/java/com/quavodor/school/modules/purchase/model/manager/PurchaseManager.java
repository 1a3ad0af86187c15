/*
 * Serves two roles. As a local store, it reads and writes MicroProduct rows through an ORMLite DAO
 * whose table is created on demand, and turns each SQLException into null, an empty list or a log
 * line. As a network client, an instance built with a parser and a listener sends GET and POST
 * calls under the purchase API base, passing the current user id. The sync methods join the two:
 * they build such an instance whose SyncListener reads the table back into the application's
 * cached copies and then notifies the caller.
 */
package com.quavodor.school.modules.purchase.model.manager;

import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.database.DatabaseHelper;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.account.constant.UserConstant;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.purchase.PRODUCT_TYPE;
import com.quavodor.school.modules.purchase.model.data.MicroProduct;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The product catalogue (kept in the local "micro_product" table and mirrored in the application)
 * and the purchase calls: addresses, states and cities, orders and payment verification.
 */
public class PurchaseManager extends Manager {

    private static final String TAG = "PurchaseManager";
    /**
     * Every endpoint below is a relative path appended to this base, e.g. "products?userId=…".
     */
    private static final String BASE_URL = UserConstant.API_PURCHASE_API;

    /**
     * Runs from every outcome of a sync, including server and parsing errors, so it signals that
     * the sync is finished, not that it succeeded.
     */
    public interface SyncProductListener {
        void onSyncComplete();
    }

    /**
     * Used for database reads. Network calls here come from instances built with the two-argument
     * constructor.
     */
    public PurchaseManager() {
    }

    public PurchaseManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }

    /**
     * Creating the table if it is absent before each DAO use means reads on a fresh install return
     * nothing instead of failing on a missing table.
     */
    private Dao<MicroProduct, Integer> productDao() throws SQLException {
        DatabaseHelper helper = getHelper();
        TableUtils.createTableIfNotExists(helper.getConnectionSource(), MicroProduct.class);
        return helper.getDao(MicroProduct.class);
    }

    /**
     * Returns -1 when no profile is loaded, and that value still goes out in requests.
     */
    private static int userId() {
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        return profile == null ? -1 : profile.getUserId();
    }

    // ---- local catalogue ----

    /** Replaces the stored catalogue, keeping the order id of a checkout already under way. */
    public void saveMicroProducts(List<MicroProduct> products) {
        try {
            Dao<MicroProduct, Integer> dao = productDao();
            for (MicroProduct product : products) {
                // Only orderId is carried over from the old row. Every other column, including
                // isPurchased, comes from the incoming product; e.g. stored orderId "A1" plus a
                // new price is saved with "A1" and the new price.
                MicroProduct old = dao.queryForId(product.getProductId());
                if (old != null) {
                    product.setOrderId(old.getOrderId());
                }
                // The write is keyed on productId. Rows not in the list are left as they are,
                // since nothing is deleted.
                dao.createOrUpdate(product);
            }
        } catch (SQLException e) {
            // An exception ends the loop, so products before the failing one stay saved and the
            // rest are skipped.
            MLog.e(TAG, "saveMicroProducts " + e.getMessage());
        }
    }

    private List<MicroProduct> getAllStoredProducts() {
        try {
            return productDao().queryForAll();
        } catch (SQLException e) {
            // A database error returns an empty list, which looks the same as an empty catalogue.
            return new ArrayList<>();
        }
    }

    public MicroProduct getMicroProductById(int productId) {
        try {
            return productDao().queryForId(productId);
        } catch (SQLException e) {
            return null;
        }
    }

    public MicroProduct getMicroProductByType(int productType) {
        try {
            // Returns one row of that type, or null when there is none. With several matches,
            // whichever row the database returns first wins.
            return productDao().queryBuilder().where().eq("productType", productType).queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    public List<MicroProduct> getProductListOlympiad() {
        try {
            // Matches rows whose type is any of the three olympiad types.
            return productDao().queryBuilder().where().in("productType", PRODUCT_TYPE.OLYMPIAD_SCIENCE,
                    PRODUCT_TYPE.OLYMPIAD_MATH, PRODUCT_TYPE.OLYMPIAD_MATH_SCIENCE).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public void updateProduct(MicroProduct product) {
        try {
            productDao().createOrUpdate(product);
        } catch (SQLException e) {
            MLog.e(TAG, "updateProduct " + e.getMessage());
        }
    }

    /**
     * These checks ask only whether a row of the type is stored, not whether it was purchased.
     */
    public boolean hasBoardExamPrepProduct() {
        return getMicroProductByType(PRODUCT_TYPE.BOARD_EXAM_PREP) != null;
    }

    public boolean hasAitsJeeProduct() {
        return getMicroProductByType(PRODUCT_TYPE.AITS_JEE) != null;
    }

    public boolean hasAitsNeetProduct() {
        return getMicroProductByType(PRODUCT_TYPE.AITS_NEET) != null;
    }

    public boolean hasCTPProduct() {
        return getMicroProductByType(PRODUCT_TYPE.CTP) != null;
    }

    public boolean hasOlympiadProduct() {
        return !getProductListOlympiad().isEmpty();
    }

    /**
     * The first of the given course ids that a purchased product belongs to, or -1 when the user
     * paid for none of them.
     */
    public int isUserPaidForDailyDose(List<Integer> courseIds) {
        // Goes through rows in stored order, and the first purchased match wins. With courseIds
        // [7, 9] and purchased rows for course 9 then course 7, the result is 9, not the list's
        // first id.
        for (MicroProduct product : getAllStoredProducts()) {
            if (product.getIsPurchased() == 1 && courseIds.contains(product.getCourseId())) {
                return product.getCourseId();
            }
        }
        return -1;
    }

    // ---- sync ----

    public void syncAllMicroProducts(SyncProductListener listener) {
        // Each sync gets a fresh network-capable instance so it carries its own SyncListener. The
        // tag is the one that listener's handlers receive.
        new PurchaseManager(new PurchaseParser(), new SyncListener(listener)).getAllMicroProducts("GET_ALL_MICRO_PRODUCTS");
    }

    public void syncSingleChapterProductAndPrices(SyncProductListener listener) {
        // Uses the same products endpoint as getAllMicroProducts but keeps only chapter-purchase
        // products, and sends the same tag.
        new PurchaseManager(new PurchaseParser(), new SyncListener(listener)).getData(BASE_URL + "products?userId=" + userId()
                + "&filters[productType]=" + PRODUCT_TYPE.PURCHASE_CHAPTER, null, "GET_ALL_MICRO_PRODUCTS");
    }

    /**
     * Whatever the sync's outcome, the application gets fresh copies of the stored catalogue
     * before the listener runs.
     */
    private class SyncListener implements OnAPIResponseListener {
        private final SyncProductListener listener;

        SyncListener(SyncProductListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the stored rows into a new list for the application and sets the chapter product
         * to the first stored row of that type, or null. Only after that is the caller notified.
         */
        private void done() {
            QuavodorApplication application = QuavodorApplication.getInstance();
            application.setMicroProductList(new ArrayList<>(getAllStoredProducts()));
            application.setChapterMicroProduct(getMicroProductByType(PRODUCT_TYPE.PURCHASE_CHAPTER));
            if (listener != null) {
                listener.onSyncComplete();
            }
        }

        @Override
        public void onAPIResponse(AppData data, String tag) {
            done();
        }

        @Override
        public void onInternalServerError(String message, String tag) {
            // On a server or parsing error the application still gets whatever is stored, which
            // may be stale.
            done();
        }

        @Override
        public void onAPIParsingException(JSONException e, String tag) {
            done();
        }
    }

    // ---- network ----

    public void getAllMicroProducts(String tag) {
        getData(BASE_URL + "products?userId=" + userId(), null, tag);
    }

    public void postAddress(String tag, String countryCode, String pinCode, String address) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId());
        params.put("country", countryCode);
        // Null pincode and address become "", while countryCode is passed through as given.
        params.put("pincode", pinCode == null ? "" : pinCode);
        params.put("address", address == null ? "" : address);
        postData(BASE_URL + "address", null, params, tag);
    }

    public void postAddressForShipmentOrder(String tag, Bundle bundle) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId());
        // Bundle.getInt gives 0 for a missing key, so absent ids are sent as "0". The pincode and
        // address strings are taken as stored, and are null if the key is missing.
        params.put("countryId", "" + bundle.getInt("countryId"));
        params.put("stateId", "" + bundle.getInt("stateId"));
        params.put("cityId", "" + bundle.getInt("cityId"));
        params.put("pincode", bundle.getString("pincode"));
        params.put("address", bundle.getString("address"));
        params.put("type", "shipment");
        postData(BASE_URL + "address", null, params, tag);
    }

    public void getStatesListByCountryId(String tag, int countryId) {
        getData(BASE_URL + "states?filters[countryId]=" + countryId, null, tag);
    }

    public void getCitiesListByStateId(String tag, int stateId) {
        getData(BASE_URL + "cities?filters[stateId]=" + stateId, null, tag);
    }

    /**
     * The order carries the product, its price and the chapter it unlocks when the host screen
     * named one.
     */
    public void createPurchaseOrder(String tag, String addressId, MicroProduct product, Bundle extras) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId());
        params.put("productId", "" + product.getProductId());
        // The amount is the stored price in whole rupees, e.g. 499 is sent as "499".
        params.put("amount", "" + product.getPrice());
        params.put("addressId", addressId);
        params.put("paymentGateway", "razorpay");
        if (extras != null) {
            // Only keys present with non-null values are added, each turned into text with
            // String.valueOf, e.g. Integer 12 becomes "12".
            for (String key : new String[]{"subjectId", "textbookID", "chapter1d"}) {
                if (extras.get(key) != null) {
                    params.put(key, String.valueOf(extras.get(key)));
                }
            }
        }
        postData(BASE_URL + "order", null, params, tag);
    }

    public void verifyPayment(String tag, String orderId, String razorpayPaymentId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + userId());
        // Null ids are sent as "" so the request is still made with both fields present.
        params.put("orderPaymentId", orderId == null ? "" : orderId);
        params.put("razorpayPaymentId", razorpayPaymentId == null ? "" : razorpayPaymentId);
        postData(BASE_URL + "order/verify", null, params, tag);
    }
}
