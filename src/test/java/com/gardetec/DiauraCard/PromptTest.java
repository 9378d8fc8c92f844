/*
 * Robolectric tests of how often the review, new-app and app-link prompts appear, counting shown
 * dialogs and the store pages their buttons open.
 */
package com.gardetec.DiauraCard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PromptTest {

  /**
   * Clicks a button on the newest dialog and idles the main looper so the click's posted work has
   * run.
   */
  private static void click(int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static String latestTitle() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    return shadowOf(dialog).getTitle().toString();
  }

  @Test
  public void reviewAndNewAppPromptsCountApart() {
    DiauraCard activity = Start.launch(DiauraCard.class).get();
    // The review prompt keeps its own count: the new-app call in between does not move it, and the
    // second review call is the first to show.
    activity.execOpenReviewAlert();
    activity.execOpenNewAppAlert("New game", "Try it");
    assertEquals(0, ShadowDialog.getShownDialogs().size());
    activity.execOpenReviewAlert();
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    assertEquals("レビューしませんか？", latestTitle());
    // later: the next call is silent, the one after shows it again
    click(DialogInterface.BUTTON_NEUTRAL);
    activity.execOpenReviewAlert();
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    activity.execOpenReviewAlert();
    assertEquals(2, ShadowDialog.getShownDialogs().size());
    // The positive button opens the review URL, after which the review prompt stays hidden.
    click(DialogInterface.BUTTON_POSITIVE);
    assertEquals(SmathReviewAlert.SMATH_REVIEW_ALERT_URL, shadowOf(activity).getNextStartedActivity().getDataString());
    activity.execOpenReviewAlert();
    assertEquals(2, ShadowDialog.getShownDialogs().size());

    // The new-app prompt shows on its own second call, since its first call at the start was
    // silent.
    activity.execOpenNewAppAlert("New game", "Try it");
    assertEquals(3, ShadowDialog.getShownDialogs().size());
    assertEquals("New game", latestTitle());
    click(DialogInterface.BUTTON_NEUTRAL);
    activity.execOpenNewAppAlert("New game", "Try it");
    assertEquals(3, ShadowDialog.getShownDialogs().size());
    activity.execOpenNewAppAlert("New game", "Try it");
    assertEquals(4, ShadowDialog.getShownDialogs().size());
    // The negative button keeps the new-app prompt from showing on the next call.
    click(DialogInterface.BUTTON_NEGATIVE);
    activity.execOpenNewAppAlert("New game", "Try it");
    assertEquals(4, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void appLinkPromptShowsOnlyForNewerVersions() {
    DiauraCard activity = Start.launch(DiauraCard.class).get();
    // A first app-link call with version 2 shows the prompt; its positive button opens the store
    // page built from the app id.
    activity.execOpenAppLinkAlet("puzzle", "Puzzle", "A puzzle game", 2);
    assertEquals("Puzzle", latestTitle());
    click(DialogInterface.BUTTON_POSITIVE);
    assertEquals("https://play.google.com/store/apps/details?id=com.alchemister.puzzle",
        shadowOf(activity).getNextStartedActivity().getDataString());
    // Calls with the same or a lower version stay silent, while version 3 shows the prompt again.
    activity.execOpenAppLinkAlet("puzzle", "Puzzle", "A puzzle game", 2);
    activity.execOpenAppLinkAlet("puzzle", "Puzzle", "A puzzle game", 1);
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    activity.execOpenAppLinkAlet("puzzle", "Puzzle", "A puzzle game", 3);
    assertEquals(2, ShadowDialog.getShownDialogs().size());
  }
}
