package com.gardetec.DiauraCard.PurchaseUtil;

/**
 * The outcome of an in-app billing operation: the service's response code (0 is success) or one
 * of IabHelper's own negative codes, such as -1005 for a purchase the user cancelled.
 */
public class IabResult {
  private int mResponse;
  private String mMessage;

  public IabResult(int response, String message) {
    mResponse = response;
    mMessage = message;
  }

  public int getResponse() { return mResponse; }
  public String getMessage() { return mMessage; }
  public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
  public boolean isFailure() { return !isSuccess(); }
}
