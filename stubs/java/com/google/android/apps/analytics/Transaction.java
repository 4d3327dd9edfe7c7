// Stand-in for the legacy Google Analytics v1 Transaction (com.google.android.apps.analytics).
package com.google.android.apps.analytics;

public class Transaction {
    final String orderId;
    final double total;
    String storeName;
    double totalTax;
    double shippingCost;

    private Transaction(String orderId, double total) {
        this.orderId = orderId;
        this.total = total;
    }

    public static class Builder {
        private final Transaction mTransaction;

        public Builder(String orderId, double total) {
            mTransaction = new Transaction(orderId, total);
        }

        public Builder setStoreName(String storeName) {
            mTransaction.storeName = storeName;
            return this;
        }

        public Builder setTotalTax(double totalTax) {
            mTransaction.totalTax = totalTax;
            return this;
        }

        public Builder setShippingCost(double shippingCost) {
            mTransaction.shippingCost = shippingCost;
            return this;
        }

        public Transaction build() {
            return mTransaction;
        }
    }
}
