/*
 * Robolectric tests of RecordingDiauraCard's purchase paths against the fake billing service in
 * Start.billing, which lists products, owns items and answers the buy screen. Events are checked
 * as "name,param,flag", where the last field is 0 for the blocking info call and 1 for async and
 * purchase calls.
 */
package com.gardetec.DiauraCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
  private RecordingDiauraCard activity;

  @Before
  public void runTasksInline() {
    // AsyncTask work runs inline on the calling thread, while onPostExecute is still posted to the
    // main looper, which is why the tests call idle().
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  private void launchWithShop() throws Exception {
    activity = Start.launch(RecordingDiauraCard.class).get();
    // Products are given as SKU, title, price and description.
    Start.billing.addProduct("gem10", "Gems", "100", "ten gems");
    Start.billing.addProduct("gem50", "More gems", "450", "fifty gems");
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Starts a purchase, checks it used request code 10001, and returns the fake buy screen's answer
   * through onActivityResult as the system would.
   */
  private void buyAndAnswer(String sku) throws Exception {
    activity.execInAppPurchase(sku);
    assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    Instrumentation.ActivityResult answer = Start.billing.answerBuyScreen();
    activity.onActivityResult(10001, answer.getResultCode(), answer.getResultData());
    idle();
  }

  @Test
  public void blockingInfoListsEachItem() throws Exception {
    launchWithShop();
    activity.getPurchaseItemInfoList("gem10@gem50");
    assertEquals(1, activity.events.size());
    String[] event = activity.events.get(0).split(",");
    assertEquals("InAppPurchase_GetInfoSuccess", event[0]);
    // Each item arrives as sku#title#price#description, joined by @; their order is free, so the
    // items are compared as a set.
    assertEquals(new HashSet<>(Arrays.asList("gem10#Gems#100#ten gems", "gem50#More gems#450#fifty gems")),
        new HashSet<>(Arrays.asList(event[1].split("@"))));
    assertEquals("0", event[2]);
  }

  @Test
  public void asyncInfoStartsThenSucceeds() throws Exception {
    launchWithShop();
    activity.getPurchaseItemInfoListAsync("gem10");
    idle();
    assertEquals(Arrays.asList("InAppPurchase_StartGetInfo,0,1", "InAppPurchase_GetInfoSuccess,gem10#Gems#100#ten gems,1"),
        activity.events);
  }

  @Test
  public void unknownItemsFailToGetInfo() throws Exception {
    launchWithShop();
    activity.getPurchaseItemInfoList("nothing");
    // Unknown ids fail in both calls, each with a failure event and no item list.
    activity.getPurchaseItemInfoListAsync("nothing@");
    idle();
    assertEquals(Arrays.asList("InAppPurchase_FailedGetInfo,0,0", "InAppPurchase_StartGetInfo,0,1",
        "InAppPurchase_FailedGetInfo,0,1"), activity.events);
  }

  @Test
  public void withoutBillingServiceEverythingFails() {
    // Built without Start.launch, and every call fails: the purchase reports its failure before
    // its start event, and the async info failure arrives only after idle.
    RecordingDiauraCard bare = Robolectric.buildActivity(RecordingDiauraCard.class).setup().get();
    bare.getPurchaseItemInfoList("gem10");
    bare.getPurchaseItemInfoListAsync("gem10");
    bare.execInAppPurchase("gem10");
    idle();
    assertEquals(Arrays.asList("InAppPurchase_FailedGetInfo,0,0", "InAppPurchase_StartGetInfo,0,1",
        "InAppPurchase_FailedPurchase,0,1", "InAppPurchase_StartPurchase,0,1", "InAppPurchase_FailedGetInfo,0,1"),
        bare.events);
  }

  @Test
  public void unpaidPurchaseIsCancelled() throws Exception {
    launchWithShop();
    // Without setPaid, the fake's answer ends as a cancel, not a failure.
    buyAndAnswer("gem10");
    assertEquals(Arrays.asList("InAppPurchase_StartPurchase,0,1", "InAppPurchase_CancelPurchase,0,1"), activity.events);
  }

  @Test
  public void paidPurchaseSucceedsAfterConsume() throws Exception {
    launchWithShop();
    Start.billing.setPaid(true);
    buyAndAnswer("gem50");
    assertEquals(Arrays.asList("InAppPurchase_StartPurchase,0,1", "InAppPurchase_PurchaseSuccess,gem50,1"), activity.events);
    // A successful purchase is consumed, so the fake no longer owns it.
    assertFalse(Start.billing.owns("gem50"));
  }

  @Test
  public void refusedOrFailedPurchasesFail() throws Exception {
    launchWithShop();
    // An id the fake refuses yields a failure event followed by a start event.
    activity.execInAppPurchase("unknown");
    activity.execInAppPurchase("gem10");
    // RESULT_OK carrying a non-zero RESPONSE_CODE counts as a failed purchase, not a cancel.
    activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
    idle();
    assertEquals(Arrays.asList("InAppPurchase_FailedPurchase,0,1", "InAppPurchase_StartPurchase,0,1",
        "InAppPurchase_StartPurchase,0,1", "InAppPurchase_FailedPurchase,0,1"), activity.events);
  }

  @Test
  public void ownedItemWithGamePayloadIsRecovered() throws Exception {
    launchWithShop();
    // Only the item owned with the game's own payload is recovered and consumed during the info
    // query; the item with another payload stays owned and raises no event.
    Start.billing.own("gem10", "diaura_card_payload");
    Start.billing.own("gem50", "someone else's");
    activity.getPurchaseItemInfoList("gem10@gem50");
    idle();
    assertTrue(activity.events.get(0).startsWith("InAppPurchase_GetInfoSuccess,"));
    assertEquals("InAppPurchase_RecoverPurchase,gem10,1", activity.events.get(1));
    assertEquals(2, activity.events.size());
    assertFalse(Start.billing.owns("gem10"));
    assertTrue(Start.billing.owns("gem50"));
  }

  @Test
  public void otherRequestCodesGoToTheSuperClass() throws Exception {
    launchWithShop();
    activity.execInAppPurchase("gem10");
    // A request code other than the purchase's goes to the superclass; the purchase result is
    // handled here and not forwarded.
    activity.onActivityResult(7, Activity.RESULT_OK, null);
    assertEquals(1, activity.resultsToSuper);
    activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
    assertEquals(1, activity.resultsToSuper);
    assertEquals("InAppPurchase_CancelPurchase,0,1", activity.events.get(1));
  }
}
