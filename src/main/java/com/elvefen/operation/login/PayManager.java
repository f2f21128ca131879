/*
 * Forwards an order synchronously to PlatformSdk.pay and passes its returned status straight to
 * the callback, with the caller's own orderId as extra.
 */
package com.elvefen.operation.login;

import android.content.Context;

import com.platform.sdk.PlatformSdk;

/**
 * Hands an order to the billing service and reports its status (1 paid, 0 not) with the order id.
 */
public class PayManager {
    public static void pay(Context context, String productId, String orderId, int cost, String rolename,
                           String zone, String productname, String desc, PayCallback callback) {
        int status = PlatformSdk.pay(context, productId, orderId, cost, rolename, zone,
                productname, desc);
        callback.onPayResult(status, orderId);
    }
}
