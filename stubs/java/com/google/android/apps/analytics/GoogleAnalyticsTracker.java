// Stand-in for the legacy Google Analytics v1 tracker (com.google.android.apps.analytics): keeps the session, transactions and items in memory and logs them.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

    private String mAccountId;
    private final List<Transaction> mTransactions = new ArrayList<Transaction>();
    private final List<Item> mItems = new ArrayList<Item>();

    public static GoogleAnalyticsTracker getInstance() {
        return sInstance;
    }

    public void startNewSession(String accountId, Context context) {
        mAccountId = accountId;
        Log.i("GoogleAnalytics", "startNewSession " + accountId);
    }

    public void stopSession() {
        Log.i("GoogleAnalytics", "stopSession " + mAccountId);
        mAccountId = null;
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i("GoogleAnalytics", "trackEvent account=" + mAccountId + " category=" + category + " action=" + action
                + " label=" + label + " value=" + value);
    }

    public void addTransaction(Transaction transaction) {
        mTransactions.add(transaction);
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    public void trackTransactions() {
        // Transactions and items are only logged and dropped; nothing is stored for a later
        // dispatch.
        for (Transaction t : mTransactions)
            Log.i("GoogleAnalytics", "transaction account=" + mAccountId + " order=" + t.orderId + " total=" + t.total
                    + " store=" + t.storeName + " tax=" + t.totalTax + " shipping=" + t.shippingCost);
        for (Item i : mItems)
            Log.i("GoogleAnalytics", "item order=" + i.orderId + " sku=" + i.sku + " price=" + i.price + " count=" + i.count
                    + " name=" + i.itemName + " category=" + i.itemCategory);
        mTransactions.clear();
        mItems.clear();
    }
}
