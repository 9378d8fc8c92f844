/*
 * Reads the SKU, developer payload and purchase token from one purchase's JSON; the
 * package-private token is what IabHelper.consumeAsync hands back to the service.
 */
package com.gardetec.DiauraCard.PurchaseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** One owned purchase, read from the billing service's purchase data JSON. */
public class Purchase {
  private String mSku;
  private String mDeveloperPayload;
  String mToken;

  /**
   * A missing key does not throw; only unparsable JSON raises JSONException.
   */
  public Purchase(String json) throws JSONException {
    JSONObject o = new JSONObject(json);
    mSku = o.optString("productId");
    mDeveloperPayload = o.optString("developerPayload");
    mToken = o.optString("purchaseToken");
  }

  public String getSku() { return mSku; }
  public String getDeveloperPayload() { return mDeveloperPayload; }
}
