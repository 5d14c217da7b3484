// Stand-in for the in-app billing library's com.android.vending.billing.util.TransactionDetails.
package com.android.vending.billing.util;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
