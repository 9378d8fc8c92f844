/*
 * Holds the share settings in static fields and keeps a twitter4j client's OAuth access token in
 * the private preferences file "twitter_access_token". getTwitterInstance builds a client with the
 * consumer key and secret from string resources and adds the stored token when one exists.
 */
package com.gardetec.DiauraCard;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class SmathTweetUtil {
  // 投稿内容(DiauraCard.execOpenSpecialTweetが設定する)
  public static String TWEET_POST_TEXT;
  // 投稿画像のassets内パス
  public static String TWEET_POST_CONTEXT;
  public static String TWEET_CALLBACK_URL;
  public static String TWEET_APP_URL;
  public static int TWEET_CONTEXT_ID;

  private static final String PREF_NAME = "twitter_access_token";
  private static final String TOKEN = "token";
  private static final String TOKEN_SECRET = "token_secret";

  // コンシューマーを設定し、保存済みのトークンがあればそれも設定したTwitterインスタンス
  public static Twitter getTwitterInstance(Context context) {
    Twitter twitter = new TwitterFactory().getInstance();
    twitter.setOAuthConsumer(context.getString(R.string.twitter_consumer_key), context.getString(R.string.twitter_consumer_secret));
    // Only the token's presence is tested; the secret is read as stored, or null if it was never
    // saved.
    if (hasAccessToken(context)) {
      SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
      twitter.setOAuthAccessToken(new AccessToken(pref.getString(TOKEN, null), pref.getString(TOKEN_SECRET, null)));
    }
    return twitter;
  }

  public static void storeAccessToken(Context context, AccessToken accessToken) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
    editor.putString(TOKEN, accessToken.getToken());
    editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
    // commit writes to storage before returning, so the token is there for the next
    // getTwitterInstance call.
    editor.commit();
  }

  public static boolean hasAccessToken(Context context) {
    return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(TOKEN, null) != null;
  }
}
