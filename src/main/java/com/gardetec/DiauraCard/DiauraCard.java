/*
 * Hosts the Cocos2d-x game activity and gives native game code Java entry points to Android
 * features: in-app purchases, web view slots, alert dialogs, URL opening and a Twitter share flow.
 * Most entry points move onto the UI thread with runOnUiThread before they touch views or the
 * purchase helper. The static context field holds the running activity so that static methods and
 * helper classes can reach it. A native pointer stored by setCallBackObj sends events back into
 * C++ through onSingletonCallBack. The tweet flow runs in order: execOpenSpecialTweet fills shared
 * SmathTweetUtil fields and authorization starts when no token is stored, then onNewIntent trades
 * the verifier for an access token, and postTweet uploads the text with an asset image.
 */
package com.gardetec.DiauraCard;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The Cocos2d-x base activity supplies the game loop and uses onCreateView for its GL surface, and
 * the static context field expects one running instance at a time.
 */
public class DiauraCard extends Cocos2dxActivity {

  // ---------------------ロード処理
  static {
    // Loads the native game library when the class is first loaded, so the native
    // onSingletonCallBack method can bind before any instance calls it.
    System.loadLibrary("cocos2dcpp");
  }

  // -------------------------------メンバ変数----------------------------------------
  // コンテキスト
  static DiauraCard context;
  // WebView
  private SmathWebViewObject wbo = null;
  // App終了ダイアログ
  private SmathBackDialog backDialog = null;
  // twitterクライアントインスタンス
  private Twitter mTwitter;
  /**
   * Request token obtained in startAuthorize and kept so that onNewIntent can exchange it with the
   * verifier, so both steps must run on the same instance.
   */
  private RequestToken mRequestToken;
  // in app purchase
  private SmathPurchaseUtil purchaseUtil = null;
  // ----------------------------------------------------------------------------------

  @Override
  protected void onDestroy() {
    // Releases the purchase helper created in onCreate before the superclass teardown runs.
    purchaseUtil.dispose();
    super.onDestroy();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Publishes this activity through the static field used by the static helpers and by the
    // purchase, web view and dialog classes.
    context = this;
    // ルートビューを作成します。
    container = new LinearLayout(this);
    // ルートビューをアクティビティに設定します。
    context.addContentView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    try {
      // Loads the AsyncTask class here on the main thread, which ties its static internals to the
      // main looper before a background thread first uses it, and the empty catch ignores its
      // absence.
      Class.forName("android.os.AsyncTask");
    } catch (ClassNotFoundException e) {
    }
    purchaseUtil = new SmathPurchaseUtil(context);
  }

  @Override
  public Cocos2dxGLSurfaceView onCreateView() {
    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    // Requests an RGB565 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit stencil
    // buffer.
    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    return glSurfaceView;
  }

  // --------------------------------------------------------------------------------------
  // ____________________追加機能群_______________________________
  // アイテム情報一括復旧ネタ

  public void getPurchaseItemInfoList(final String itemIdsStr) {
    // Hands the call to the UI thread whatever the calling thread is, so this method returns
    // before the purchase helper runs.
    runOnUiThread(new Runnable(){
      @Override
      public void run() {
        purchaseUtil.getPurchaseItemInfoList(itemIdsStr);
      }
    });
  }

  public void getPurchaseItemInfoListAsync(final String itemIdsStr) {
    runOnUiThread(new Runnable(){
      @Override
      public void run() {
        purchaseUtil.getPurchaseItemInfoListAsync(itemIdsStr);
      }
    });
  }

  public void execInAppPurchase(final String itemId){
    runOnUiThread(new Runnable() {
      public void run() {
        purchaseUtil.execInAppPurchase(itemId);
      }
    });
  }

  // アプリ内購入が走った時に呼ばれる
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every activity result goes to the purchase helper, and super.onActivityResult is not called
    // here because throwResultToSuper exposes it for the helper to call.
    purchaseUtil.handleActivityResult(requestCode, resultCode, data);
  }

  // 自身に定義されている可能性があるメソッドの利用を回避するための中継用
  public void throwResultToSuper(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  // --------------------------------------
  // 自分でサブクラスにコールバック先の委譲処理を実装
  private long singletonCallBacker = 0;

  public void setCallBackObj(long callBackObj) {
    // Stores the native callback object pointer, which stays 0 until set, and eventFromOtherObj
    // passes whatever value is held.
    singletonCallBacker = callBackObj;
  }

  /**
   * Forwards an event from the Java helpers to native code with the pointer stored by
   * setCallBackObj.
   */
  public void eventFromOtherObj(String eventId, String eventParamStr, int eventParamVal) {
    onSingletonCallBack(singletonCallBacker, eventId, eventParamStr, eventParamVal);
  }

  /**
   * Implemented in the native library loaded above, it receives the stored pointer together with
   * the event id, a string payload and an int payload.
   */
  public native void onSingletonCallBack(long callBackObj, String eventId, String eventParamStr, int eventParamVal);


  // Twitter投稿ダイアログ
  public void execOpenSpecialTweet(String textStr, String imgPathStr, String appUrl, int contextId) {
    // These static fields carry the share text, the asset image path, the callback URL and the
    // context id to the dialog, the authorization flow and postTweet.
    SmathTweetUtil.TWEET_POST_TEXT = textStr;
    SmathTweetUtil.TWEET_POST_CONTEXT = imgPathStr;
    SmathTweetUtil.TWEET_CALLBACK_URL = getString(R.string.twitter_callback_url);
    SmathTweetUtil.TWEET_CONTEXT_ID = contextId;
    // Twitterインスタンス取得
    mTwitter = SmathTweetUtil.getTwitterInstance(this);
    SmathTweetUtil.TWEET_APP_URL = appUrl;
    // ダイアログを開く
    onOpenTweetDialog();
    // 既にトークンが登録されていれば
    if (SmathTweetUtil.hasAccessToken(this)) {
      // With a token already saved, the dialog opened above is used directly and only a success
      // notice is shown.
      runOnUiThread(new Runnable(){
        @Override
        public void run() {
          SmathUtil.showSimpleDialog(context, "認証に成功しました。", "ではシェアしましょうか。", "OK");
        }
      });
    }else{
      // Without a saved token the user is asked to sign in and the browser-based OAuth flow
      // starts, with the tweet dialog still open behind it.
      runOnUiThread(new Runnable(){
        @Override
        public void run() {
          SmathUtil.showSimpleToast(context, "初めての投稿ですね。\n先にTwitterのサインインを\nお願いします。", Toast.LENGTH_LONG, Gravity.CENTER);
        }
      });
      // Oauth認証へ
      mTwitter.setOAuthAccessToken(null);
      startAuthorize();
    }
  }

  public static void execOpenURL(String urlPath) {
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPath));
    // Uses the static activity, so this works only after an instance has set context in onCreate.
    context.startActivity(i);
  }

  public static void execOpenTweet(String pstr, String appUrl) {
    // Joins the text and the app URL with one space and percent-encodes them as a single text
    // parameter, e.g. "hi" and "u" become text=hi%20u.
    Uri uri = Uri.parse("http://twitter.com/intent/tweet?text=" + Uri.encode(pstr + " " + appUrl));
    Intent i = new Intent(Intent.ACTION_VIEW, uri);
    context.startActivity(i);
  }

  public static Object getJavaActivity() {
    return context;
  }

  // WebView描画用のSparseArray
  SparseArray<SmathWebViewObject> webViewObj = new SparseArray<SmathWebViewObject>();

  // 特定のidを持つsmathWebViewObjを描画する(すでに存在する場合は再読み込みする)
  public int drawWebView(final String url, final int indexNumber, final int x, final int y, final int width, final int height) {
    runOnUiThread(new Runnable(){
      @Override
      public void run() {
        // An existing slot is reloaded and keeps its first position and size, so url, x, y, width
        // and height are used only when the slot is empty.
        if (webViewObj.get(indexNumber) != null) {
          // ヒットしていればWebViewの再描画を行う
          /**
           * 利用時のコツとしてはstopWebViewでオブジェクトを破壊するのではなく
           * hiddenWebViewで非表示を行う。
           * さらにいうなら描画位置の変更は暴発すると一面真っ白となり事実上動作しないのと同じとなる(特にAndroid)
           */
          SmathWebViewObject currentWbo = webViewObj.get(indexNumber);
          currentWbo.refleshWebView();
        } else {
          SmathWebViewObject wbo = new SmathWebViewObject(context);
          wbo.loadWebViewAndAdd(url, x, y, width, height);
          webViewObj.put(indexNumber, wbo);
        }
      }
    });
    // Always returns 0 at once, because the web view work runs later on the UI thread.
    return 0;
  }

  // 特定のidのWebViewを削除する
  public void removeWebView(final int slot) {
    runOnUiThread(new Runnable() {
      public void run() {
        SmathWebViewObject wbo = webViewObj.get(slot);
        if (wbo != null) {
          wbo.stopWebView();
          // Removing the entry lets a later drawWebView with the same index create a fresh view.
          webViewObj.remove(slot);
        }
      }
    });
  }

  // 特定のidのWebViewを非表示にする状態すら切り替え可能
  // 処理の内容的にはremoveWebViewとほぼ同じだが意味合いが異なるので用意。
  public void hiddenWebView(final int slot, final int state) {
    runOnUiThread(new Runnable(){
      public void run() {
        SmathWebViewObject wbo = webViewObj.get(slot);
        if (wbo != null) {
          // Unlike removeWebView, this keeps the entry in the array, so drawWebView on this slot
          // reloads it instead of creating a new one.
          wbo.hiddenWebView(state);
        }
      }
    });
  }

  // WebVeiw描画の処理完

  // 既存のメソッドオーバライドの元でさらにバックキーイベント追加
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean event_result;
    // Every back key event is consumed, and the dialog is created only on key release and only
    // when none is showing, so repeated presses do not stack dialogs.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_UP && backDialog == null) {
        backDialog = new SmathBackDialog(this);
        backDialog.onAndroidBackButton();
      }
      event_result = true;
    } else {
      event_result = super.dispatchKeyEvent(event);
    }
    return event_result;
  }

  //backDialogが初期化される
  public void onDialogClosed() {
    // Clearing the field lets the next back press open a new dialog.
    backDialog = null;
  }

  //appが終了させる
  public void onFinishApp() {
    finish();
    backDialog = null;
  }

  // アプリ評価アラートを開く
  public void execOpenReviewAlert() {
    runOnUiThread(new Runnable(){
      @Override
      public void run() {
        SmathReviewAlert appAlertDialog = new SmathReviewAlert(context);
        appAlertDialog.onDrawReviewAlert();
      }
    });
  }

  // アプリ推奨アラートを開く
  public void execOpenNewAppAlert(final String appName, final String appDesc) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        SmathNewAppAlert newAppDialog = new SmathNewAppAlert(context);
        newAppDialog.onDrawNewAppAlert(appName, appDesc);
      }
    });
  }

  // ルートビュー
  private static LinearLayout container;

  public void showInterBanner(int sequenceCount) {
    return;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  // オリジナルtwitter連携 ---------------------------------------------------------------------------------

  private SmathTweetDialog tweetDialog = null;

  // Twitter投稿ダイアログを開く
  public void onOpenTweetDialog() {
    runOnUiThread(new Runnable(){
      public void run() {
        // The dialog is created once and reused, and each call redraws it with the current shared
        // text and image path.
        if (tweetDialog == null) {
          tweetDialog = new SmathTweetDialog(context);
        }
        tweetDialog.initDraw(SmathTweetUtil.TWEET_POST_TEXT, SmathTweetUtil.TWEET_POST_CONTEXT);
      }
    });
  }

  public void onCloseTweetDialog() {}

  public void onPostTweet(String tweetText) {
    postTweet(tweetText);
  }

  // 再認識用-----------------------

  private void startAuthorize() {
    // Looperがnullになるやつの対応
    if (Looper.myLooper() ==  null) {
      // Gives the calling thread a Looper if it has none before the AsyncTask is created and
      // executed here.
      Looper.prepare();
    }
    AsyncTask<Void, Void, String> task =
      new AsyncTask<Void, Void, String>() {

      @Override
      protected String doInBackground(Void... params) {
        // Stays null when the request-token call fails, and onPostExecute reports that case with a
        // failure toast.
        String authUrl = null;

        try {
          mRequestToken = mTwitter.getOAuthRequestToken(SmathTweetUtil.TWEET_CALLBACK_URL);
          authUrl = mRequestToken.getAuthorizationURL();
        } catch (TwitterException e) {
        }

        return authUrl;
      }

      @Override
      protected void onPostExecute(String url) {
        if (url != null) {
          // Opens the authorization page in a browser, which later returns to the callback URL
          // that onNewIntent handles.
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(intent);
        } else {
          SmathUtil.showSimpleToast(context, "認証に失敗しました。", Toast.LENGTH_SHORT, Gravity.CENTER);
        }
      }
    };

    task.execute();
  }

  @Override
  public void onNewIntent(Intent intent) {
    // oAuthコールバックからのアクセス制御
    if (intent != null && intent.getData() != null &&
        intent.getData().toString().startsWith(SmathTweetUtil.TWEET_CALLBACK_URL) ) {

      // A callback that carries no oauth_verifier closes the tweet dialog and ends the flow.
      String verifier = intent.getData().getQueryParameter("oauth_verifier");

      if (verifier ==  null) {
        tweetDialog.onCloseDialog();

        return;
      }
      else {
        AsyncTask<String, Void, AccessToken> task =
          new AsyncTask<String, Void, AccessToken>() {

          @Override
          protected AccessToken doInBackground(String... params) {
            AccessToken accessToken = null;

            try {
              // Exchanges the request token saved by startAuthorize and the verifier for an access
              // token, and a failure leaves null.
              accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
            } catch (TwitterException e) {
              e.printStackTrace();
            }

            return accessToken;
          }

          @Override
          protected void onPostExecute(AccessToken accessToken) {
            if (accessToken != null) {
              SmathUtil.showSimpleDialog(context, "認証に成功しました。", "ではシェアしましょうか。", "OK");
              successOAuth(accessToken);
            }
            else {
              SmathUtil.showSimpleToast(context, "認証に失敗しました。", Toast.LENGTH_SHORT, Gravity.CENTER);
            }
          }
        };

        task.execute(verifier);
      }
    }
  }

  private void successOAuth(AccessToken accessToken) {
    // Saves the token through SmathTweetUtil so that hasAccessToken finds it on later shares, then
    // reopens the dialog so the user can post without authorizing again.
    SmathTweetUtil.storeAccessToken(this, accessToken);
    onOpenTweetDialog();
  }

  // Tweet投稿
  private void postTweet(String tweetText) {
    // アクセストーンがなかったら再認証を促す
    if (!SmathTweetUtil.hasAccessToken(this)) {
      // Without a stored token nothing is posted and the dialog is closed.
      SmathUtil.showSimpleDialog(context, "投稿に失敗しました。", "先にTwitterのサインインを\nお願いします", "とじる");
      tweetDialog.onCloseDialog();
    }else{
      AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

        @Override
        protected  Boolean doInBackground(String... params){
          Boolean result = false;

          try {
            StatusUpdate status = new StatusUpdate(params[0]);

            // 画像はassetsから読み込み、StatusUpdateオブジェクトへセットします。
            InputStream istream = null;

            try {
              // The image path set by execOpenSpecialTweet is read as an asset name, and if it
              // cannot be opened the task returns false and nothing is posted.
              istream = getResources().getAssets().open(SmathTweetUtil.TWEET_POST_CONTEXT);
            }
            catch(Exception e) {
              return result;
            }

            try {
              // Attaches the image under the name "test", and the finally block closes the stream
              // whether or not the upload succeeds.
              status.media("test", istream);
              mTwitter.updateStatus(status);
            } finally {
              try {
                istream.close();
              } catch (IOException e) {
              }
            }
            // Reached only when updateStatus returned without a TwitterException.
            result = true;
          } catch (TwitterException e) {
          }
          return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
          if (result) {
            SmathUtil.showSimpleDialog(context, "シェアを完了した！", "素材発生速度が２倍になった！\n" + "LIVEを行う時の\n" + "取得経験値とハートが\n" + "２倍になった！", "OK");
            // A successful share stores 1 under the boost key, to match the doubled rewards
            // announced in the dialog.
            SmathUtil.setIntToUserDefault("SAVED_KEY_IS_BOOST_DONE", 1);
            tweetDialog.onCloseDialog();
          } else {
            SmathUtil.showSimpleDialog(context, "投稿に失敗しました。", "通信状況もしくは\nTwitter側の仕様かもしれません。\nあと端末によって文字の\n取り扱いが違うのも原因かもしれません。\n(文字数を減らすと何とかなるかも)", "とじる");
            tweetDialog.onCloseDialog();
          }
        }
      };
      task.execute(tweetText);
    }
  }
  //-------------------------------

  // SMATH App機能一覧
  // リンク先アラートを開く
  public void execOpenAppLinkAlet(String appId, String appName, String appDesc, int devChk) {
    runOnUiThread(new Runnable(){

      @Override
      public void run() {
        SmathAppLinkAlert appAlertDialog = new SmathAppLinkAlert(context);
        // devChk is the version number that SmathAppLinkAlert compares with the last version shown
        // to decide whether the alert appears.
        appAlertDialog.onDrawAppLinkAlert(devChk, appId, appName, appDesc);
      }
    });
  }
}
