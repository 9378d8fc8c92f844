/*
 * Checks how the activity manages web views by slot number. Drawing a new slot adds a WebView to
 * the content frame, placed by coordinates given on a 320 by 480 layout and scaled to the display.
 * Drawing an existing slot reloads it, hiding toggles its visibility and removing detaches it.
 * webViews collects the WebViews directly under the content frame in child order, so the first
 * slot drawn comes first.
 */
package com.gardetec.DiauraCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

  private static List<WebView> webViews(DiauraCard activity) {
    // Only direct children count; a WebView nested deeper would not be found.
    ViewGroup content = activity.findViewById(android.R.id.content);
    List<WebView> found = new ArrayList<>();
    for (int i = 0; i < content.getChildCount(); i++) {
      if (content.getChildAt(i) instanceof WebView) {
        found.add((WebView) content.getChildAt(i));
      }
    }
    return found;
  }

  @Test
  public void slotsDrawReloadHideAndRemove() {
    DiauraCard activity = Start.launch(DiauraCard.class).get();
    activity.drawWebView("https://example.com/one", 1, 10, 20, 100, 50);
    activity.drawWebView("https://example.com/two", 2, 0, 240, 320, 240);
    List<WebView> views = webViews(activity);
    assertEquals(2, views.size());
    WebView one = views.get(0);
    WebView two = views.get(1);
    assertEquals("https://example.com/one", shadowOf(one).getLastLoadedUrl());
    assertEquals("https://example.com/two", shadowOf(two).getLastLoadedUrl());
    // The expected scale is display width over 320 and height over 480. On a 640 by 960 display,
    // left 10 becomes 20 and top 20 becomes 40, and the int casts truncate any fraction.
    float rateW = activity.getWindowManager().getDefaultDisplay().getWidth() / 320f;
    float rateH = activity.getWindowManager().getDefaultDisplay().getHeight() / 480f;
    FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) one.getLayoutParams();
    assertEquals((int) (10 * rateW), place.leftMargin);
    assertEquals((int) (20 * rateH), place.topMargin);
    assertEquals((int) (100 * rateW), place.width);
    assertEquals((int) (50 * rateH), place.height);
    assertEquals((int) (240 * rateH), ((FrameLayout.LayoutParams) two.getLayoutParams()).topMargin);

    // Drawing the same slot again keeps the view count at 2 and reloads the existing view once.
    activity.drawWebView("https://example.com/one", 1, 10, 20, 100, 50);
    assertEquals(2, webViews(activity).size());
    assertEquals(1, shadowOf(one).getReloadInvocations());

    activity.hiddenWebView(1, 1);
    assertEquals(View.GONE, one.getVisibility());
    activity.hiddenWebView(1, 0);
    assertEquals(View.VISIBLE, one.getVisibility());
    // Hiding slot 9, which was never drawn, is expected to pass without throwing.
    activity.hiddenWebView(9, 1);

    activity.removeWebView(2);
    assertNull(two.getParent());
    assertEquals(1, webViews(activity).size());
    // removing a removed or never drawn slot does nothing; drawing a removed slot draws it anew
    activity.removeWebView(2);
    activity.removeWebView(7);
    activity.drawWebView("https://example.com/two", 2, 0, 240, 320, 240);
    assertEquals(2, webViews(activity).size());
  }
}
