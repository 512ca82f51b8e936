package com.google.android.apps.analytics;

/** Stand-in for a Google Analytics e-commerce transaction. */
public class Transaction {
    final String orderId;
    final double total;
    final String storeName;

    private Transaction(Builder builder) {
        orderId = builder.orderId;
        total = builder.total;
        storeName = builder.storeName;
    }

    public static class Builder {
        private final String orderId;
        private final double total;
        private String storeName;

        public Builder(String orderId, double total) {
            this.orderId = orderId;
            this.total = total;
        }

        public Builder setStoreName(String storeName) {
            this.storeName = storeName;
            return this;
        }

        /**
         * The tax is dropped; the library sends it with the transaction.
         */
        public Builder setTotalTax(double tax) {
            return this;
        }

        public Builder setShippingCost(double cost) {
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
