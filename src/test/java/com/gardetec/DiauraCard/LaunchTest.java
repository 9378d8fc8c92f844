/*
 * Robolectric tests that start DiauraCard through Start.launch and check the launch state, the
 * back-key exit prompt, links opened as ACTION_VIEW intents and the path of events to the callback
 * object.
 */
package com.gardetec.DiauraCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  @Test
  public void launchSetsEngineViewContainerAndBilling() {
    DiauraCard activity = Start.launch(DiauraCard.class).get();
    ViewGroup content = activity.findViewById(android.R.id.content);
    // The engine's GL view must be the content's first child and a LinearLayout the second.
    assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    assertTrue(content.getChildAt(1) instanceof LinearLayout);
    assertSame(activity, DiauraCard.getJavaActivity());
    // Exactly one service binding exists after launch.
    assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    // the engine's native entry is linked
    activity.eventFromOtherObj("Launch", "0", 0);
  }

  @Test
  public void backKeyOpensExitPromptUntilOkFinishes() {
    DiauraCard activity = Start.launch(DiauraCard.class).get();
    // A key down alone opens nothing; the prompt appears on key up.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(first.isShowing());
    assertEquals("アプリをやめますか？", shadowOf(first).getTitle());
    // The prompt's custom view holds a WebView as its first child.
    assertTrue(((ViewGroup) shadowOf(first).getView()).getChildAt(0) instanceof WebView);
    // while it is open, back opens no second prompt
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

    first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // Idling the main looper runs the work the click posted before the dialog state is checked.
    shadowOf(activity.getMainLooper()).idle();
    assertFalse(first.isShowing());
    // After the negative button closed it, back opens a new prompt instead of reusing the old one.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
    assertNotSame(first, second);

    // Cancelling, as by back or a touch outside, also lets the next back open a fresh prompt.
    second.cancel();
    shadowOf(activity.getMainLooper()).idle();
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
    assertNotSame(second, third);
    // The positive button finishes the activity.
    third.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(activity.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void linksStartViewIntents() {
    DiauraCard activity = Start.launch(DiauraCard.class).get();
    // execOpenURL is static and opens the URL through the launched activity.
    DiauraCard.execOpenURL("https://example.com/page");
    Intent url = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, url.getAction());
    assertEquals("https://example.com/page", url.getDataString());
    DiauraCard.execOpenTweet("#deck & カード", "https://example.com/app");
    Intent tweet = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, tweet.getAction());
    // The hash and ampersand survive inside the single text query parameter, and text and URL are
    // joined by one space.
    assertEquals("#deck & カード https://example.com/app", tweet.getData().getQueryParameter("text"));
  }

  @Test
  public void eventsReachTheCallBackObject() {
    RecordingDiauraCard activity = Start.launch(RecordingDiauraCard.class).get();
    // Each event is recorded as name, parameter and number, in call order, and the callback object
    // is kept as given.
    activity.setCallBackObj(42);
    activity.eventFromOtherObj("Some_Event", "param", 7);
    assertEquals(42, activity.callBackObj);
    assertEquals("[Some_Event,param,7]", activity.events.toString());
  }
}
