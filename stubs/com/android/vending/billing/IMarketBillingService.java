// Stand-in for the market app's in-app billing service (outside code: the store app and its
// servers cannot be had here): only what the project calls. It runs in the app's process and answers
// each request as the market would, through its response bundle and its broadcasts, but no purchase
// is ever paid here: a purchase request is answered "user canceled". Only a test's own call to
// recordPurchase makes a product owned; the market then notifies the app of it.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IMarketBillingService extends IInterface {

    Bundle sendBillingRequest(Bundle request);

    abstract class Stub {
        private static Market market;

        /** The market's service; the stand-in market of the running app serves every bind. */
        public static synchronized IMarketBillingService asInterface(IBinder binder) {
            Context app = ActivityThread.currentApplication();
            if (market == null || market.context != app)
                market = new Market(app);
            return market;
        }
    }

    final class Market implements IMarketBillingService {
        /** Each request's BILLING_REQUEST, in order. */
        public final List<String> requests = new ArrayList<String>();
        /** Orders of owned products, by notification id, as JSON objects without the nonce. */
        private final Map<String, String> orders = new LinkedHashMap<String, String>();
        private final Context context;
        private long requestId;

        Market(Context context) {
            this.context = context;
        }

        /** The market stand-in the app binds to. */
        public static Market get() {
            return (Market) Stub.asInterface(null);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public synchronized Bundle sendBillingRequest(Bundle request) {
            String method = request.getString("BILLING_REQUEST");
            requests.add(method);
            Bundle response = new Bundle();
            response.putInt("RESPONSE_CODE", 0);
            long id = ++requestId;
            response.putLong("REQUEST_ID", id);
            if ("REQUEST_PURCHASE".equals(method)) {
                response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0,
                        new Intent("com.android.vending.billing.CHECKOUT"), PendingIntent.FLAG_IMMUTABLE));
                // The player leaves the checkout page without paying.
                respond(id, 1);
            } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
                respond(id, 0);
                StringBuilder list = new StringBuilder();
                for (String notifyId : request.getStringArray("NOTIFY_IDS")) {
                    if (orders.containsKey(notifyId))
                        list.append(list.length() == 0 ? "" : ",").append(orders.get(notifyId));
                }
                purchaseStateChanged(request.getLong("NONCE"), list.toString());
            } else if ("RESTORE_TRANSACTIONS".equals(method)) {
                respond(id, 0);
                if (!orders.isEmpty())
                    purchaseStateChanged(request.getLong("NONCE"), String.join(",", orders.values()));
            } else if ("CHECK_BILLING_SUPPORTED".equals(method)) {
                response.remove("REQUEST_ID");
            } else {
                respond(id, 0);
            }
            return response;
        }

        /** A test's purchase: the product becomes owned and the market notifies the app. */
        public synchronized void recordPurchase(String productId) {
            String notifyId = "notify-" + (orders.size() + 1);
            orders.put(notifyId, "{\"notificationId\":\"" + notifyId + "\",\"orderId\":\"order-" + notifyId
                    + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + System.currentTimeMillis()
                    + ",\"purchaseState\":0}");
            context.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
                    .putExtra("notification_id", notifyId));
        }

        private void respond(long id, int code) {
            context.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
                    .putExtra("request_id", id).putExtra("response_code", code));
        }

        private void purchaseStateChanged(long nonce, String list) {
            context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                    .putExtra("inapp_signed_data", "{\"nonce\":" + nonce + ",\"orders\":[" + list + "]}")
                    .putExtra("inapp_signature", ""));
        }
    }
}
