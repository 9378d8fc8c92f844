package com.gardetec.DiauraCard.PurchaseUtil;

import java.util.HashMap;
import java.util.Map;

/** What an inventory query found: product details by SKU and owned purchases by SKU. */
public class Inventory {
  final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
  final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

  public Map<String, SkuDetails> getAllSkus() {
    return mSkuMap;
  }

  public Purchase getPurchase(String sku) {
    return mPurchaseMap.get(sku);
  }
}
