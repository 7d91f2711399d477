/*
 * Holds -1, the value a billing request returns when the market reply has no request id.
 */
package com.nornetor.android.purchase.androidmarket;

public abstract class BillingConstants
{
    public static long noRequestId = -1L;
}
