/*
 * Builds the exit confirmation dialog that the activity's back key handler opens, with an embedded
 * web view showing a fixed ad page. Each outcome calls back into the activity: OK finishes the
 * app, while NO or cancel clears the activity's dialog reference so the next back press can open a
 * fresh dialog. The context passed in must be a DiauraCard, because the button and cancel
 * callbacks cast it to that type.
 */
package com.gardetec.DiauraCard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class SmathBackDialog implements View.OnTouchListener, DialogInterface.OnClickListener {
  //定数達
  // 広告用URL
  public static final String AD_URL_LARGE = "http://ads.example/ad.php?ad_id=25075";
  // -------------------------------------------------------------------------------
  // 環境変数
  // -------------------------------------------------------------------------------
  // 共通共有変数
  // コンテキスト
  private Activity context;
  // 画面比システム(X軸基準)
  private float screenRateWidth = 0;
  private float screenRateHeight = 0;

  // ---
  // コンストラクタ
  public SmathBackDialog(Context context) {
    // 変数の初期化
    this.context = (Activity)context;
    // 接続画面に合わせて比率を出す
    Display display = this.context.getWindowManager().getDefaultDisplay();
    // Scale factors against a 320x480 base, and the web view size and initial zoom below are
    // derived from them.
    screenRateWidth = (float) display.getWidth() / 320;
    screenRateHeight = (float) display.getHeight() / 480;
  }
  // ---
  // 検証①<dialogの選択肢だけ押せれば使う(valid)>
  public void onClick(DialogInterface dialog, int which) {
    switch(which) {
      // YESボタンを押した時は以下の処理を行う
      case DialogInterface.BUTTON_POSITIVE:
        ((DiauraCard)context).onFinishApp();
        break;
      // NOボタンを押した時は以下の処理を行う
      case DialogInterface.BUTTON_NEGATIVE:
        ((DiauraCard)context).onDialogClosed();
        break;
    }
  }

  // ---
  // 終了確認ダイアログに広告WebViewを直接組み込んで表示する
  public void onAndroidBackButton() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    // タイトル
    alertDialogBuilder.setTitle("アプリをやめますか？");
    // 左右ボタン
    alertDialogBuilder.setPositiveButton("OK", this);
    alertDialogBuilder.setNegativeButton("NO", this);
    // キャンセルされた場合もダイアログを閉じた扱いにする
    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      // Without this listener, a cancelled dialog would leave the activity's reference set and
      // block every later back-key dialog.
      @Override
      public void onCancel(DialogInterface dialog) {
        ((DiauraCard)context).onDialogClosed();
      }
    });
    // 自分テイスティングに置き換える
    RelativeLayout layout = new RelativeLayout(context);
    WebView webView = new WebView(context);
    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    webView.loadUrl(AD_URL_LARGE);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    WebSettings webSettings = webView.getSettings();
    // Javascriptを使う。
    webSettings.setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the ad URL itself loads inside the view, and any other link is stopped and handed
        // to an external viewer intent.
        if (url.equals(AD_URL_LARGE)) {
          return false;
        } else {
          view.stopLoading();
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          context.startActivity(i);
        }
        return true;
      }
    });
    //横幅
    float viewSizeW = (300 * screenRateWidth);
    //縦幅
    float viewSizeH = (250 * screenRateHeight);
    layout.addView(webView, new RelativeLayout.LayoutParams((int)viewSizeW, (int)viewSizeH));
    // WebViewのスケール変換
    webView.setInitialScale((int) (screenRateWidth * 100));
    alertDialogBuilder.setView(layout);
    alertDialogBuilder.show();
  }

  // ----<選択肢>----
  // <事実上死んだ機能(validだったが...)>
  public boolean onTouch(View v, MotionEvent event) {
    switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        break;
    }
    // Consumes every touch without acting on it.
    return true;
  }
}
