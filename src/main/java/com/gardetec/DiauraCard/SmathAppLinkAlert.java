/*
 * Shows a store link alert once per version number: the saved number decides whether the dialog
 * appears, and the positive button opens the app's store page.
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

public class SmathAppLinkAlert implements View.OnTouchListener, DialogInterface.OnClickListener {
  // キーとなる変数
  public static final String SMATH_APP_LINK_ALERT_KEY = "SMATH_APP_LINK_ALERT_KEY";
  // 開くソーシャルアプリのURL
  private String _appUrl;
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
  public SmathAppLinkAlert(Context context) {
    // 変数の初期化
    this.context = (Activity)context;
    // 接続画面に合わせて比率を出す
    Display display = this.context.getWindowManager().getDefaultDisplay();
    // Scale factors against a 320x480 base screen, e.g. a 720x1280 display gives 2.25 and about
    // 2.67.
    screenRateWidth = (float) display.getWidth() / 320;
    screenRateHeight = (float) display.getHeight() / 480;
  }
  // ---
  // 検証①<dialogの選択肢だけ押せれば使う(valid)>
  public void onClick(DialogInterface dialog, int which) {
    switch(which) {
      // OKボタンを押した時
      case DialogInterface.BUTTON_POSITIVE:
        // _appUrl is set in onDrawAppLinkAlert before the dialog is shown, so it holds the link
        // when this button fires.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_appUrl));
        context.startActivity(i);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        break;
    }
  }

  // ---
  // こっちもvalid
  public void onDrawAppLinkAlert(int devChk, String appId, String appName, String appDesc) {
    int lastAlertVer = SmathUtil.getIntFromUserDefaultWithInitValue(SMATH_APP_LINK_ALERT_KEY, 0);
    // Shows the alert only when devChk exceeds the stored value, which is 0 if nothing was stored,
    // e.g. a stored 2 with devChk 3 shows it and stores 3, while devChk 2 again shows nothing.
    if (devChk>lastAlertVer) {
      _appUrl = "https://play.google.com/store/apps/details?id=com.alchemister." + appId;
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
      alertDialogBuilder.setTitle(appName);
      alertDialogBuilder.setMessage(appDesc);
      alertDialogBuilder.setPositiveButton("GETする!!", this);
      alertDialogBuilder.setNegativeButton("いらない", this);
      alertDialogBuilder.show();
      // Saves the value as soon as the dialog is shown, so the alert does not come back for the
      // same devChk whichever button is chosen.
      SmathUtil.setIntToUserDefault(SMATH_APP_LINK_ALERT_KEY, devChk);
    }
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
