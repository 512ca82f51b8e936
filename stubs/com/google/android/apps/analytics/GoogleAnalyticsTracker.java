package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Analytics tracker. Google's analytics server can't be reached: every
 * hit is kept in {@link #hits} ("pageview", "referrer", "transaction" or "item" with its values),
 * and dispatch sends nothing.
 */
public class GoogleAnalyticsTracker {
    /** What the tracker would send to Google Analytics, in order. */
    public static final List<String> hits = new ArrayList<String>();
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private String accountId;
    private String referrer;
    private final List<Transaction> transactions = new ArrayList<Transaction>();
    private final List<Item> items = new ArrayList<Item>();

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Ignored, unlike the library, which turns on debug logging.
     */
    public void setDebug(boolean debug) {
    }

    public void startNewSession(String accountId, Context context) {
        startNewSession(accountId, -1, context);
    }

    /**
     * The dispatch period is ignored; the library sends hits on that period.
     */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        if (accountId == null || context == null) {
            throw new IllegalArgumentException("account id and context are required");
        }
        this.accountId = accountId;
    }

    public boolean setReferrer(String referrer) {
        this.referrer = referrer;
        hit("referrer " + referrer);
        return true;
    }

    public void trackPageView(String page) {
        hit("pageview " + page + (referrer != null ? " referrer=" + referrer : ""));
    }

    public void addTransaction(Transaction transaction) {
        transactions.add(transaction);
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void trackTransactions() {
        for (Transaction t : transactions) {
            hit("transaction " + t.orderId + " " + t.total + " " + t.storeName);
        }
        for (Item i : items) {
            hit("item " + i.orderId + " " + i.sku + " " + i.name + " " + i.price + "x" + i.count);
        }
        transactions.clear();
        items.clear();
    }

    /**
     * Always returns false and keeps the hits, unlike the library, which sends them.
     */
    public boolean dispatch() {
        Log.w("GoogleAnalytics", "can't reach Google Analytics: " + hits.size() + " hits kept");
        return false;
    }

    public void stopSession() {
        accountId = null;
    }

    private void hit(String hit) {
        if (accountId == null) {
            throw new IllegalStateException("no session");
        }
        hits.add(hit);
    }
}
