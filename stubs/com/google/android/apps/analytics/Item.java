package com.google.android.apps.analytics;

/** Stand-in for a Google Analytics e-commerce item. */
public class Item {
    final String orderId;
    final String sku;
    final double price;
    final long count;
    final String name;

    private Item(Builder builder) {
        orderId = builder.orderId;
        sku = builder.sku;
        price = builder.price;
        count = builder.count;
        name = builder.name;
    }

    public static class Builder {
        private final String orderId;
        private final String sku;
        private final double price;
        private final long count;
        private String name;

        public Builder(String orderId, String sku, double price, long count) {
            this.orderId = orderId;
            this.sku = sku;
            this.price = price;
            this.count = count;
        }

        public Builder setItemName(String name) {
            this.name = name;
            return this;
        }

        /**
         * The category is dropped; the library sends it with the item.
         */
        public Builder setItemCategory(String category) {
            return this;
        }

        public Item build() {
            return new Item(this);
        }
    }
}
