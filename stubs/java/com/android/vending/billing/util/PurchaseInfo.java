// Stand-in for the in-app billing library's com.android.vending.billing.util.PurchaseInfo (a purchase's data and signature).
package com.android.vending.billing.util;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;

    PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
