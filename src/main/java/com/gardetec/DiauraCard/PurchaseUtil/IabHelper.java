/*
 * Keeps a bound connection to the store's billing service for managed in-app items. startSetup
 * binds the service and, once connected, asks isBillingSupported; only an answer of 0 sets
 * mSetupDone, which queryInventory, launchPurchaseFlow and consumeAsync check through
 * checkSetupDone. A purchase is split in two: launchPurchaseFlow records the request code and
 * listener and starts the buy screen, and the activity must pass its onActivityResult to
 * handleActivityResult, which delivers the outcome once. The async methods run blocking service
 * calls in an AsyncTask and answer from onPostExecute; dispose unbinds and clears the connection,
 * setup flag and pending listener.
 */
package com.gardetec.DiauraCard.PurchaseUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3) for managed in-app items:
 * setup, inventory queries, the purchase flow and consumption. Results that come later are
 * handed to the listeners on the UI thread.
 */
public class IabHelper {
  /**
   * 0 and 3 are codes the billing service itself returns; the negative codes are made by this
   * class for failures it detects on its own side, so callers can tell them apart from service
   * answers.
   */
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
  public static final int IABHELPER_UNKNOWN_ERROR = -1008;

  static final int API_VERSION = 3;
  /**
   * Every request uses this item type, so subscriptions are never queried or bought through this
   * class.
   */
  static final String ITEM_TYPE_INAPP = "inapp";
  static final String RESPONSE_CODE = "RESPONSE_CODE";

  private Context mContext;
  private boolean mDebugLog = false;
  private String mDebugTag = "IabHelper";
  /**
   * True only after isBillingSupported answered 0; dispose clears it, but a service disconnect
   * does not, which is why checkSetupDone also tests mService.
   */
  private boolean mSetupDone = false;
  private IInAppBillingService mService;
  private ServiceConnection mServiceConn;
  /**
   * mRequestCode and mPurchaseListener describe the one purchase flow that can be pending; a
   * non-null listener is what marks a flow as pending for handleActivityResult.
   */
  private int mRequestCode;
  private OnIabPurchaseFinishedListener mPurchaseListener;

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  // base64PublicKey: the app's public key; no signature is checked with it
  public IabHelper(Context ctx, String base64PublicKey) {
    mContext = ctx.getApplicationContext();
  }

  public void enableDebugLogging(boolean enable) {
    mDebugLog = enable;
  }

  // binds the billing service and reports whether in-app billing is supported
  public void startSetup(final OnIabSetupFinishedListener listener) {
    // The setup listener is answered from onServiceConnected, so on success it runs after
    // startSetup has returned; a disconnect only nulls mService and does not call the listener.
    mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        mService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IInAppBillingService.Stub.asInterface(service);
        // Starts as 3 so that a null interface from asInterface reports billing unavailable
        // without any service call.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
          if (mService != null) {
            response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
          }
        } catch (RemoteException e) {
          response = IABHELPER_REMOTE_EXCEPTION;
        }
        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
        logDebug("Setup finished: " + response);
        listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing unavailable."));
      }
    };
    // The intent names the store's package because Android 5.0 and later refuse to bind implicit
    // service intents, and this keeps the binding to that one package.
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    // When binding is refused, the listener is called at once on the caller's thread, and the
    // connection is dropped so dispose does not try to unbind it.
    if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
      mServiceConn = null;
      listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }
  }

  /**
   * Callable before setup or more than once, since unbinding happens only while a connection is
   * held; afterwards handleActivityResult returns false because the purchase listener is gone.
   */
  public void dispose() {
    if (mServiceConn != null) {
      mContext.unbindService(mServiceConn);
    }
    mServiceConn = null;
    mService = null;
    mSetupDone = false;
    mPurchaseListener = null;
  }

  // owned purchases, and the details of moreSkus when querySkuDetails is set
  public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException {
    checkSetupDone("queryInventory");
    String packageName = mContext.getPackageName();
    Inventory inv = new Inventory();
    Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
    // A non-zero code becomes an IllegalStateException, which queryInventoryAsync turns into code
    // -1008.
    checkResponse(owned.getInt(RESPONSE_CODE), "getPurchases");
    for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
      Purchase purchase = new Purchase(data);
      inv.mPurchaseMap.put(purchase.getSku(), purchase);
    }
    if (querySkuDetails) {
      Bundle query = new Bundle();
      // moreSkus must be non-null here, since the ArrayList copy constructor throws on null.
      // Example: [gem10, gem50] asks for both products in one call.
      query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
      Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
      checkResponse(details.getInt(RESPONSE_CODE), "getSkuDetails");
      for (String json : details.getStringArrayList("DETAILS_LIST")) {
        SkuDetails d = new SkuDetails(json);
        inv.mSkuMap.put(d.getSku(), d);
      }
    }
    logDebug("Inventory: " + inv.mPurchaseMap.size() + " owned, " + inv.mSkuMap.size() + " details");
    return inv;
  }

  /**
   * Any exception from queryInventory, including the not-set-up IllegalStateException, becomes
   * code -1008 with its message, and the listener then gets a null Inventory.
   */
  public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
    new AsyncTask<Void, Void, IabResult>() {
      private Inventory inv = null;

      @Override
      protected IabResult doInBackground(Void... params) {
        try {
          inv = queryInventory(querySkuDetails, moreSkus);
          return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (Exception e) {
          return new IabResult(IABHELPER_UNKNOWN_ERROR, "Error refreshing inventory: " + e.getMessage());
        }
      }

      @Override
      protected void onPostExecute(IabResult result) {
        listener.onQueryInventoryFinished(result, inv);
      }
    }.execute();
  }

  // starts the store's buy screen; its result comes back through handleActivityResult
  public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
    // checkSetupDone sits inside the try, so a helper that is not set up reports -1001 to the
    // listener instead of throwing to the caller.
    try {
      checkSetupDone("launchPurchaseFlow");
      Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
      int response = buyIntentBundle.getInt(RESPONSE_CODE);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
        return;
      }
      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
      mRequestCode = requestCode;
      mPurchaseListener = listener;
      act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (Exception e) {
      // Cleared on any failure here so that a later activity result is not delivered to a listener
      // that was already told of the failure.
      mPurchaseListener = null;
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to launch purchase flow: " + e.getMessage()), null);
    }
  }

  // claims only the result of the pending purchase flow's request code
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Example: with a flow pending under request code 10001, a result for 7 returns false and the
    // flow stays pending; once a matching result is handled, another result for 10001 also returns
    // false.
    if (requestCode != mRequestCode || mPurchaseListener == null) {
      return false;
    }
    OnIabPurchaseFinishedListener listener = mPurchaseListener;
    // Cleared before the listener runs, so each flow reports at most once, and a listener that
    // starts a new purchase keeps its new registration.
    mPurchaseListener = null;
    String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
    // Cancellation is checked first, so RESULT_CANCELED gives -1005 even if purchase data came
    // back.
    if (resultCode == Activity.RESULT_CANCELED) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    } else if (resultCode != Activity.RESULT_OK || purchaseData == null
        || data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
      // Any other result code, missing purchase data or a non-zero RESPONSE_CODE extra gives
      // -1006; a missing extra counts as 0. Example: RESULT_OK with RESPONSE_CODE 6 fails here.
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item."), null);
    } else {
      try {
        Purchase purchase = new Purchase(purchaseData);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
      } catch (JSONException e) {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
      }
    }
    return true;
  }

  // consumes the purchase by its token off the UI thread and reports on the UI thread
  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
    new AsyncTask<Void, Void, IabResult>() {
      @Override
      protected IabResult doInBackground(Void... params) {
        try {
          // Checked in the background, so a helper that is not set up is reported to the listener
          // as -1001 rather than thrown.
          checkSetupDone("consume");
          int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
          return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        } catch (Exception e) {
          return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e.getMessage());
        }
      }

      @Override
      protected void onPostExecute(IabResult result) {
        listener.onConsumeFinished(purchase, result);
      }
    }.execute();
  }

  private void checkSetupDone(String operation) {
    // Both are tested because a service disconnect nulls mService while mSetupDone stays true.
    if (!mSetupDone || mService == null) {
      throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
  }

  private void checkResponse(int response, String operation) {
    if (response != BILLING_RESPONSE_RESULT_OK) {
      throw new IllegalStateException(operation + " failed: " + response);
    }
  }

  private void logDebug(String msg) {
    if (mDebugLog) {
      Log.d(mDebugTag, msg);
    }
  }
}
