/*
 * In-memory catalogue of Google Play product details and purchases, each kept in a map keyed by
 * SKU. Package-private add methods fill it, and public lookups read single entries. Owned-SKU and
 * purchase lists are returned as new lists.
 */
package com.yr.gamesdk.googlepay.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductInventory {
    /**
     * One entry per SKU; adding details or a purchase for an existing SKU replaces the earlier
     * one.
     */
    Map<String, GooglePaySkuDetails> skuDetailsMap = new HashMap<>();
    Map<String, GooglePayPurchase> purchaseMap = new HashMap<>();

    ProductInventory() {
    }

    public GooglePaySkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    public GooglePayPurchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    public void removePurchase(String sku) {
        if (purchaseMap.containsKey(sku)) {
            purchaseMap.remove(sku);
        }
    }

    List<String> getOwnedSkus() {
        // A new list is built, so callers may change it without touching the inventory.
        return new ArrayList<>(purchaseMap.keySet());
    }

    List<String> getOwnedSkusOfType(String type) {
        List<String> result = new ArrayList<>();
        for (GooglePayPurchase p : purchaseMap.values()) {
            // Each stored purchase needs a non-null item type, because equals is called on it.
            if (p.getItemType().equals(type))
                result.add(p.getSku());
        }
        return result;
    }

    List<GooglePayPurchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    void addSkuDetails(GooglePaySkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    void addPurchase(GooglePayPurchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
