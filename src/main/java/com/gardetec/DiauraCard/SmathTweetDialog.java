/*
 * Shows a share dialog with an image from the app's assets and an editable text, and reports the
 * choice to the DiauraCard activity that created it. The positive button hands the edited text,
 * with the app URL appended, to onPostTweet; the negative one dismisses the dialog and calls
 * onCloseTweetDialog.
 */
package com.gardetec.DiauraCard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class SmathTweetDialog implements DialogInterface.OnClickListener {
  // コンテキスト
  private Activity context;
  private AlertDialog dialog = null;
  private EditText editText = null;

  // コンストラクタ
  public SmathTweetDialog(Context context) {
    // The context must be an Activity, and onClick further needs it to be a DiauraCard, or the
    // casts throw.
    this.context = (Activity)context;
  }

  // 投稿画像と編集できる本文を持つダイアログを開く(再利用時は開き直す)
  public void initDraw(String text, String imgPath) {
    // Dismisses any dialog this object showed before, so repeated calls leave only the newest one
    // open.
    onCloseDialog();
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    ImageView imageView = new ImageView(context);
    // The stream is closed by try-with-resources; a missing asset leaves the image empty and the
    // dialog still opens.
    try (InputStream istream = context.getAssets().open(imgPath)) {
      imageView.setImageBitmap(BitmapFactory.decodeStream(istream));
    } catch (IOException e) {
    }
    layout.addView(imageView);
    editText = new EditText(context);
    editText.setText(text);
    layout.addView(editText);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setTitle("Twitterでシェア");
    alertDialogBuilder.setView(layout);
    alertDialogBuilder.setPositiveButton("投稿する", this);
    alertDialogBuilder.setNegativeButton("やめる", this);
    dialog = alertDialogBuilder.show();
  }

  public void onClick(DialogInterface d, int which) {
    DiauraCard parent = (DiauraCard)context;
    switch(which) {
      // 本文の後ろに空白とアプリのURLを付けて投稿
      case DialogInterface.BUTTON_POSITIVE:
        // Example: the text "hello" is posted as "hello " followed by TWEET_APP_URL.
        parent.onPostTweet(editText.getText().toString() + " " + SmathTweetUtil.TWEET_APP_URL);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        onCloseDialog();
        parent.onCloseTweetDialog();
        break;
    }
  }

  public void onCloseDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
