package com.nornetor.android.purchase.androidmarket;

/**
 * Holds one purchase record: order and product ids, purchase state, purchase time, developer
 * payload and signature, all set by the constructor and left public and mutable.
 */
public class MarketPurchase {
    public String orderId;
    public String productId;
    public PurchaseState account;
    public long purchaseTime;
    public String developerPayload;
    public String signature;

    public MarketPurchase(PurchaseState account, String orderId, String productId,
                          String signature, long purchaseTime, String developerPayload) {
        this.account = account;
        this.orderId = orderId;
        this.productId = productId;
        this.signature = signature;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }
}
