/*
 * Static helpers: reading and writing ints in the default shared preferences of the activity from
 * DiauraCard.getJavaActivity, a one-button dialog and a toast placed by gravity.
 */
package com.gardetec.DiauraCard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class SmathUtil {

  // 保存値の読み込み(SmathNewAppAlertと同じ既定のSharedPreferences)
  public static int getIntFromUserDefaultWithInitValue(String key, int initValue) {
    // Needs getJavaActivity to return the running activity; a key that was never written gives
    // initValue.
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences((Context) DiauraCard.getJavaActivity());
    return sp.getInt(key, initValue);
  }

  // 保存値の書き込み
  public static void setIntToUserDefault(String key, int value) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences((Context) DiauraCard.getJavaActivity());
    SharedPreferences.Editor edit = sp.edit();
    edit.putInt(key, value);
    edit.commit();
  }

  // ボタン一つで閉じるダイアログ
  public static void showSimpleDialog(Context context, String title, String message, String buttonText) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setTitle(title);
    alertDialogBuilder.setMessage(message);
    // A null listener means the button only dismisses the dialog.
    alertDialogBuilder.setPositiveButton(buttonText, null);
    alertDialogBuilder.show();
  }

  // 指定位置のトースト
  public static void showSimpleToast(Context context, String text, int duration, int gravity) {
    Toast toast = Toast.makeText(context, text, duration);
    // Zero offsets place the toast right at the gravity edge.
    toast.setGravity(gravity, 0, 0);
    toast.show();
  }
}
