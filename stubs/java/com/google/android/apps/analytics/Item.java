// Stand-in for the legacy Google Analytics v1 Item (com.google.android.apps.analytics).
package com.google.android.apps.analytics;

public class Item {
    final String orderId;
    final String sku;
    final double price;
    final long count;
    String itemName;
    String itemCategory;

    private Item(String orderId, String sku, double price, long count) {
        this.orderId = orderId;
        this.sku = sku;
        this.price = price;
        this.count = count;
    }

    public static class Builder {
        private final Item mItem;

        public Builder(String orderId, String sku, double price, long count) {
            mItem = new Item(orderId, sku, price, count);
        }

        public Builder setItemName(String itemName) {
            mItem.itemName = itemName;
            return this;
        }

        public Builder setItemCategory(String itemCategory) {
            mItem.itemCategory = itemCategory;
            return this;
        }

        public Item build() {
            return mItem;
        }
    }
}
