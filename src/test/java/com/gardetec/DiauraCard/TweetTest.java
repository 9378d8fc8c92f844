/*
 * Tests the Twitter share flow end to end against the local server. Asking to share opens a dialog
 * and, when signed out, a browser intent to the authorization page. A callback intent signs the
 * user in, and the dialog's positive button posts the text and image. AsyncTasks run inline and
 * the main looper is idled after each step, so the network calls and their dialogs and toasts have
 * finished before the assertions run. Dialogs are looked up by title because several may be
 * showing at once.
 */
package com.gardetec.DiauraCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TweetTest {
  private static final String CALLBACK = "diauracard://twitter_callback";
  private ActivityController<DiauraCard> controller;
  private DiauraCard activity;

  @Before
  public void launch() {
    // Runs each AsyncTask's background work on the calling thread, so the HTTP calls to the local
    // server finish inside the call that starts them.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    controller = Start.launch(DiauraCard.class);
    activity = controller.get();
  }

  private static void idle() {
    // Runs every task posted to the main thread, including AsyncTask results delivered back to it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  // the last dialog shown with that title, while it is showing
  private static AlertDialog showing(String title) {
    AlertDialog found = null;
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      // Dialogs of other types or with other titles are skipped. A later match replaces an earlier
      // one, so the most recently shown dialog wins.
      if (dialog instanceof AlertDialog && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
        found = (AlertDialog) dialog;
      }
    }
    // A matching dialog that was later dismissed gives null, so callers can tell an open dialog
    // from a closed one.
    return found != null && found.isShowing() ? found : null;
  }

  private AlertDialog share(String image) {
    activity.execOpenSpecialTweet("my deck", image, "https://example.com/app", 3);
    idle();
    return showing("Twitterでシェア");
  }

  private AlertDialog signIn() {
    share("share.png");
    // The callback reaches the running activity as a new intent, the way the browser would return
    // it. The server never checks the verifier, so any value works.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK + "?oauth_token=t&oauth_verifier=v")));
    idle();
    return showing("Twitterでシェア");
  }

  @Test
  public void shareWhenSignedOutOpensTheAuthorizationPage() {
    AlertDialog tweetDialog = share("share.png");
    assertNotNull(tweetDialog);
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("初めての投稿ですね。"));
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    // The request- prefix comes from the server's request token, so this proves a token was
    // fetched before the browser was opened.
    assertTrue(browser.getDataString().startsWith(Start.TWITTER.baseUrl() + "/oauth/authorize?oauth_token=request-"));
  }

  @Test
  public void callbackStoresTokenOrClosesTheDialog() {
    AlertDialog tweetDialog = share("share.png");
    // A denied callback carries no verifier, and the open share dialog is expected to close.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK + "?denied=t")));
    assertFalse(tweetDialog.isShowing());

    AlertDialog again = signIn();
    assertTrue(SmathTweetUtil.hasAccessToken(activity));
    assertNotNull(showing("認証に成功しました。"));
    assertNotNull(again);
    // the same callback again: the request token is spent
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CALLBACK + "?oauth_token=t&oauth_verifier=v")));
    idle();
    assertEquals("認証に失敗しました。", ShadowToast.getTextOfLatestToast());
    // once signed in, sharing says so instead of signing in again
    ShadowDialog.reset();
    shadowOf(activity).clearNextStartedActivities();
    share("share.png");
    assertNotNull(showing("認証に成功しました。"));
    // No started activity means no new browser sign-in was begun.
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void postSendsTextUrlAndImageThenBoosts() throws Exception {
    signIn().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("my deck https://example.com/app", Start.TWITTER.postedText);
    try (InputStream image = activity.getAssets().open("share.png")) {
      // Only byte counts are compared, because the server keeps just the length of the media part.
      assertEquals(image.readAllBytes().length, Start.TWITTER.postedImageBytes);
    }
    assertNotNull(showing("シェアを完了した！"));
    // The boost flag is read straight from stored values with 0 as the default, so 1 means a
    // successful post saved it.
    assertEquals(1, SmathUtil.getIntFromUserDefaultWithInitValue("SAVED_KEY_IS_BOOST_DONE", 0));
  }

  @Test
  public void postFailuresShowTheirDialogs() {
    // Posting while signed out gives the sign-in request dialog.
    share("share.png").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    AlertDialog noToken = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("投稿に失敗しました。", shadowOf(noToken).getTitle().toString());
    assertEquals("先にTwitterのサインインを\nお願いします", shadowOf(noToken).getMessage().toString());

    signIn();
    // With the image name missing.png the post fails with the network-or-other-cause message, and
    // the boost flag is not set.
    share("missing.png").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("投稿に失敗しました。", shadowOf(failed).getTitle().toString());
    assertTrue(shadowOf(failed).getMessage().toString().startsWith("通信状況もしくは"));
    assertEquals(0, SmathUtil.getIntFromUserDefaultWithInitValue("SAVED_KEY_IS_BOOST_DONE", 0));
  }
}
