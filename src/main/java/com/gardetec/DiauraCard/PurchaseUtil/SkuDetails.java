/*
 * Reads a product's id, title, price and description from one entry of the service's details list;
 * IabHelper keys the inventory's detail map by that id.
 */
package com.gardetec.DiauraCard.PurchaseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** One product's details, read from the billing service's JSON. */
public class SkuDetails {
  private String mSku;
  private String mTitle;
  private String mPrice;
  private String mDescription;

  /**
   * Missing keys don't throw; only unparsable JSON raises JSONException, which aborts the whole
   * inventory query.
   */
  public SkuDetails(String json) throws JSONException {
    JSONObject o = new JSONObject(json);
    mSku = o.optString("productId");
    mTitle = o.optString("title");
    mPrice = o.optString("price");
    mDescription = o.optString("description");
  }

  public String getSku() { return mSku; }
  public String getTitle() { return mTitle; }
  public String getPrice() { return mPrice; }
  public String getDescription() { return mDescription; }
}
