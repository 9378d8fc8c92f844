/*
 * Places a WebView over the activity's content, with its position and size given on a 320x480 grid
 * and scaled to the real display. Later calls reload, show, hide or remove that same view.
 */
package com.gardetec.DiauraCard;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class SmathWebViewObject {
  // コンテキスト
  private Activity context;
  // 画面比システム(X軸基準)
  private float screenRateWidth = 0;
  private float screenRateHeight = 0;
  private WebView webView = null;

  // コンストラクタ
  public SmathWebViewObject(Context context) {
    this.context = (Activity)context;
    // 接続画面に合わせて比率を出す
    Display display = this.context.getWindowManager().getDefaultDisplay();
    // Example: a 640x960 display gives rates 2.0 and 2.0, so x 10 and width 100 become a 20-pixel
    // margin and a 200-pixel width.
    screenRateWidth = (float) display.getWidth() / 320;
    screenRateHeight = (float) display.getHeight() / 480;
  }

  // 320x480基準の位置と大きさでゲーム画面の上にWebViewを置く
  public void loadWebViewAndAdd(String url, int x, int y, int width, int height) {
    webView = new WebView(context);
    webView.loadUrl(url);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * screenRateWidth), (int) (height * screenRateHeight), Gravity.TOP | Gravity.LEFT);
    params.leftMargin = (int) (x * screenRateWidth);
    params.topMargin = (int) (y * screenRateHeight);
    context.addContentView(webView, params);
  }

  /**
   * Like the methods below, needs loadWebViewAndAdd to have run first; only the most recently
   * added WebView is controlled.
   */
  public void refleshWebView() {
    webView.reload();
  }

  // 0で表示、それ以外で非表示
  public void hiddenWebView(int state) {
    webView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
  }

  public void stopWebView() {
    webView.stopLoading();
    ((ViewGroup) webView.getParent()).removeView(webView);
  }
}
