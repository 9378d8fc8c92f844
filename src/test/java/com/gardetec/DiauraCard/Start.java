/*
 * Starts the app's main activity under Robolectric as the Android host would. A local Twitter
 * server is started once, when Start is first used, and twitter4j is pointed at it through system
 * properties. Each launch makes a fresh billing binder, registers it as the answer to the billing
 * bind intent and then runs the activity through setup. The other tests call launch and read
 * TWITTER and billing.
 */
package com.gardetec.DiauraCard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BillingService;
import standin.TwitterServer;

/**
 * The start: the host's part, as Android does it. The billing stand-in answers the billing
 * service's bind intent, twitter4j's settings point at the Twitter stand-in, and the main activity
 * is started. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  /**
   * This is initialised on first use of Start, so the properties are set before launch can create
   * any activity.
   */
  public static final TwitterServer TWITTER = startTwitter();
  public static BillingService billing;

  private static TwitterServer startTwitter() {
    try {
      TwitterServer server = new TwitterServer();
      // The REST base ends in a slash because twitter4j appends relative paths such as
      // statuses/update_with_media.json to it.
      System.setProperty("twitter4j.restBaseURL", server.baseUrl() + "/1.1/");
      System.setProperty("twitter4j.oauth.requestTokenURL", server.baseUrl() + "/oauth/request_token");
      System.setProperty("twitter4j.oauth.authorizationURL", server.baseUrl() + "/oauth/authorize");
      System.setProperty("twitter4j.oauth.accessTokenURL", server.baseUrl() + "/oauth/access_token");
      return server;
    } catch (java.io.IOException e) {
      // If the server fails to start, class initialisation fails, and so does every test that
      // touches Start.
      throw new IllegalStateException(e);
    }
  }

  public static <T extends DiauraCard> ActivityController<T> launch(Class<T> activityClass) {
    Application app = RuntimeEnvironment.getApplication();
    // A new binder on each launch keeps products and owned items from leaking between tests. The
    // field is static so a test can reach it after launch.
    billing = new BillingService(app);
    // Robolectric hands the registered binder to a bindService call whose intent matches this
    // action and package.
    Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "standin.BillingService"), billing);
    return Robolectric.buildActivity(activityClass).setup();
  }

  @Test
  public void start() {
    System.out.println("started: " + launch(DiauraCard.class).get());
  }
}
