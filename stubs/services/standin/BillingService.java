// Stand-in for Google Play's in-app billing service (the store is not rebuilt here): a local
// Binder with a catalog set by calls. Its buy screen answers unpaid (RESULT_CANCELED) unless a
// test's own call to setPaid(true) says otherwise.
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService extends IInAppBillingService.Stub {
  private final Context context;
  private final Map<String, JSONObject> products = new LinkedHashMap<>();
  private final Map<String, JSONObject> owned = new LinkedHashMap<>();
  private String pendingSku;
  private String pendingPayload;
  private boolean paid;
  private int orders;

  public BillingService(Context context) {
    this.context = context;
  }

  public void addProduct(String sku, String title, String price, String description) throws JSONException {
    products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
        .put("price", price).put("description", description));
  }

  public void setPaid(boolean paid) {
    this.paid = paid;
  }

  // the item becomes owned, as after a purchase that was never consumed
  public void own(String sku, String developerPayload) throws JSONException {
    orders++;
    owned.put(sku, new JSONObject().put("orderId", "order-" + orders).put("packageName", context.getPackageName())
        .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
        .put("developerPayload", developerPayload).put("purchaseToken", "token-" + orders + "-" + sku));
  }

  public boolean owns(String sku) {
    return owned.containsKey(sku);
  }

  // what the buy screen for the last buy intent gives back to the app
  public Instrumentation.ActivityResult answerBuyScreen() throws JSONException {
    if (!paid || pendingSku == null) {
      return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
    }
    own(pendingSku, pendingPayload);
    Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
        .putExtra("INAPP_PURCHASE_DATA", owned.get(pendingSku).toString())
        .putExtra("INAPP_DATA_SIGNATURE", "");
    pendingSku = null;
    return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) {
    return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
  }

  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    ArrayList<String> details = new ArrayList<>();
    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
      if (products.containsKey(sku)) {
        details.add(products.get(sku).toString());
      }
    }
    Bundle answer = response(0);
    answer.putStringArrayList("DETAILS_LIST", details);
    return answer;
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
    if (!products.containsKey(sku)) {
      return response(4); // item unavailable
    }
    if (owned.containsKey(sku)) {
      return response(7); // item already owned
    }
    pendingSku = sku;
    pendingPayload = developerPayload;
    Bundle answer = response(0);
    answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
        new Intent("standin.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
    return answer;
  }

  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
    // The type and continuation token are ignored and every owned item comes back in one page,
    // while the real service pages long lists with INAPP_CONTINUATION_TOKEN.
    Bundle answer = response(0);
    ArrayList<String> data = new ArrayList<>();
    ArrayList<String> signatures = new ArrayList<>();
    for (JSONObject purchase : owned.values()) {
      data.add(purchase.toString());
      signatures.add("");
    }
    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
    return answer;
  }

  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
      if (purchaseToken.equals(entry.getValue().optString("purchaseToken"))) {
        owned.remove(entry.getKey());
        return 0;
      }
    }
    return 8; // item not owned
  }

  private static Bundle response(int code) {
    Bundle bundle = new Bundle();
    bundle.putInt("RESPONSE_CODE", code);
    return bundle;
  }
}
